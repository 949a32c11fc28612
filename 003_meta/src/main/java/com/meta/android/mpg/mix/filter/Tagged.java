/*
 * Another empty marker interface with no declared members at all.
 */
package com.meta.android.mpg.mix.filter;

public interface Tagged {
}
