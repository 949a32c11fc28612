/*
 * Carries the activity and context of one login attempt, its autoLogin flag, and a string map that
 * login steps use to pass values along.
 */
package com.meta.android.mpg.mix.loginflow;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录请求：发起登录的页面、是否为新登录，以及各节点之间传递的参数（如 login_type）。
 */
public class LoginRequest {

    public final Activity activity;
    public final Context context;
    public final boolean autoLogin;

    private final Map<String, String> params = new HashMap<>();

    /**
     * The activity doubles as the context, and autoLogin is false.
     */
    public LoginRequest(Activity activity) {
        this(activity, null, false);
    }

    /**
     * A null context falls back to the activity.
     */
    public LoginRequest(Activity activity, Context context, boolean autoLogin) {
        this.activity = activity;
        this.context = context != null ? context : activity;
        this.autoLogin = autoLogin;
    }

    /**
     * Returns this so calls can be chained; a repeated key replaces the earlier value.
     */
    public LoginRequest putParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Returns null for a key that was never put, or that was put with a null value.
     */
    public String getParam(String key) {
        return params.get(key);
    }
}
