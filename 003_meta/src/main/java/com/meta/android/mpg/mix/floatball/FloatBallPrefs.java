/*
 * Stores floating-ball state as preference booleans under fixed keys via PrefsUtil and the
 * application context. The guide flag defaults to false and the read-dot flag defaults to true, so
 * both read as pending until something writes them.
 */
package com.meta.android.mpg.mix.floatball;

import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.PrefsUtil;

public class FloatBallPrefs {

    public static boolean isGuideShown() {
        return PrefsUtil.getBoolean2(AppContext.getContext(),
                "key_has_show_float_ball_guide", false);
    }

    public static void markGuideShown() {
        PrefsUtil.putBoolean2(AppContext.getContext(), "key_has_show_float_ball_guide", true);
    }

    public static boolean isNeedReadDot() {
        return PrefsUtil.getBoolean2(AppContext.getContext(),
                "key_need_read_dot", true);
    }

    /**
     * The argument is stored unchanged under key_need_read_dot, so passing true makes
     * isNeedReadDot return true.
     */
    public static void setNeedReadDot(boolean hasRead) {
        PrefsUtil.putBoolean2(AppContext.getContext(), "key_need_read_dot", hasRead);
    }

    /**
     * Stored while the message remind panel is up.
     */
    public static void setSuppressed(boolean suppressed) {
        // Written under its own key, separate from the guide and read-dot flags.
        PrefsUtil.putBoolean2(AppContext.getContext(), "key_float_ball_suppressed", suppressed);
    }
}
