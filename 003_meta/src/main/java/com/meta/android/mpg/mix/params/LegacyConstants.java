/*
 * Holds a single mutable dialog width value in dp.
 */
package com.meta.android.mpg.mix.params;

@Deprecated
public class LegacyConstants {

    public static int DIALOG_WIDTH_DP = 276;
}
