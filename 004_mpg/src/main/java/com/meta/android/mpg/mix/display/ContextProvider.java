/*
 * Single-method contract through which implementers hand out a Context from getDisplayContext.
 */
package com.meta.android.mpg.mix.display;

import android.content.Context;

public interface ContextProvider {
    Context getDisplayContext();
}
