/*
 * Stores the user-agreement consent flag in preferences and reads it back, keeping a static copy
 * once it is true so later reads skip preferences.
 */
package com.meta.android.mpg.mix.storage;

import android.content.Context;

import com.meta.android.mpg.mix.util3.PrefsUtil;

/**
 * 用户协议的 sp 操作类
 *
 */
public class AgreementPrefs {

    // 协议是否已同意
    private static boolean agreed = false;

    /**
     * 保存用户协议签订情况
     */
    public static void setAgreed(Context context, boolean agreed) {

        PrefsUtil.putBoolean2(context, "meta_has_agree_agreement", agreed);
    }

    /**
     * 获取用户协议签订情况，已同意时使用缓存值
     */
    public static boolean isAgreed(Context context) {

        // While the cached value is false, preferences are read again on every call.
        if (!agreed) {
            agreed = PrefsUtil.getBoolean2(context, "meta_has_agree_agreement", false);

        }

        return agreed;
    }
}
