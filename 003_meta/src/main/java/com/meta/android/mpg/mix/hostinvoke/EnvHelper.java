/*
 * Asks a host content provider for the current environment and reduces it to "test", "pre" or
 * "online". getCurrentEnv first calls the provider method "getCurrentEnvironment" for a string.
 * When that string is blank, or no bundle comes back, it falls back to getCurrentEnvCode, which
 * calls "getCurrentEnv" for an integer code and maps it. Both queries go through queryEnvBundle,
 * which builds the authority from the host package name and, if that call throws, retries once
 * against a fixed authority.
 */
package com.meta.android.mpg.mix.hostinvoke;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.common.util.StringUtils;

/**
 * 环境工具类
 */
public final class EnvHelper {
    /**
     * Authority used only by the fallback query, after the host-derived authority throws.
     */
    private static final Uri CP_ENV_URI = Uri.parse(
            "content://com.meta.mgsipchost.provider.CpEnvProvider");

    /**
     * 返回环境码，取不到时为 2
     */
    private static int getCurrentEnvCode(Context context) {
        // Stays 2 when the app context is null, no bundle comes back or the key is missing;
        // getCurrentEnv maps 2, like any code except 0 and 1, to "online".
        int envCode = 2;
        if (context.getApplicationContext() != null) {
            Bundle bundle = queryEnvBundle(context, "getCurrentEnv");
            if (bundle != null) {
                envCode = bundle.getInt("currentEnv", 2);
            }
            AppLog.i("envCode=" + envCode);
        }
        return envCode;
    }

    /**
     * 返回示例：
     * "test" / "pre" / "online"
     */
    public static String getCurrentEnv(Context context) {
        String env = "online";
        if (context.getApplicationContext() != null) {
            Bundle bundle = queryEnvBundle(context, "getCurrentEnvironment");
            if (bundle != null) {
                env = bundle.getString("currentEnv", "");
            } else {
                env = "";
            }
            // A null bundle was turned into "" above, so a failed query and a blank answer both
            // take the code path; with no provider at all the code is 2, giving "online".
            if (StringUtils.isEmpty(env)) {
                // 兼容方案：按环境码取值，0 为 test，1 为 pre，其余为 online
                AppLog.i("getCurrentEnvString 取不到环境，读取code的方式");
                switch (getCurrentEnvCode(context)) {
                    case 0:
                        env = "test";
                        break;
                    case 1:
                        env = "pre";
                        break;
                    default:
                        env = "online";
                        break;
                }
            }
        }
        return env;
    }

    private static Bundle queryEnvBundle(Context context, String method) {
        if (context == null) {
            return null;
        }
        Bundle bundle = null;
        try {
            String authority = SdkLocator.getInstance().getHostPackageName();
            // When the SDK runs inside the host package itself, a fixed package name replaces it
            // in the authority.
            if (context.getPackageName().equals(authority)) {
                authority = "com.meta.box";
            }
            Uri uri = Uri.parse(String.format("content://%s.provider.CpEnvProvider", authority));
            bundle = context.getContentResolver().call(uri, method, null, null);
        } catch (Exception e) {
            AppLog.w("Couldn't find the provider=%s", e);
            bundle = queryEnvBundleFallback(context, method);
        }
        return bundle;
    }

    private static Bundle queryEnvBundleFallback(Context context, String method) {
        Bundle bundle = null;
        try {
            bundle = context.getContentResolver().call(CP_ENV_URI, method, null, null);
        } catch (Exception ignore) {
        }
        return bundle;
    }
}
