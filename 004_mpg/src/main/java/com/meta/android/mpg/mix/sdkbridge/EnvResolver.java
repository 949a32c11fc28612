/*
 * Resolves the environment name ("test", "pre" or "online") by calling a content provider.
 * getCurrentEnvString first asks for a string; if that is empty or no reply arrives,
 * getCurrentEnvCode asks for a numeric code that the switch maps to a name. queryEnvBundle builds
 * the provider URI from the host package name and retries a fixed URI when that call throws.
 */
package com.meta.android.mpg.mix.sdkbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.common.util.StringUtils;

public final class EnvResolver {
    /**
     * Used only by the fallback, after the host-derived call has thrown.
     */
    private static final Uri ENV_PROVIDER_URI;

    static {
        ENV_PROVIDER_URI = Uri.parse("content://com.meta.mgsipchost.provider.CpEnvProvider");
    }

    /**
     * Defaults to code 2 when there is no reply or the key is missing; the switch below maps that
     * to "online".
     */
    private static int getCurrentEnvCode(Context context) {
        Context appContext = context.getApplicationContext();
        int envCode = 2;
        if (appContext != null) {
            Bundle bundle = queryEnvBundle(context, "getCurrentEnv");
            if (bundle != null) {
                envCode = bundle.getInt("currentEnv", 2);
            } else {
                envCode = 2;
            }
            AppLog.info("envCode=" + envCode);
        }
        return envCode;
    }

    /**
     * "online" is returned directly only when there is no application context; a missing reply
     * becomes an empty string so the code lookup runs. For example, no reply gives code 2 and
     * "online", while code 0 gives "test".
     */
    public static String getCurrentEnvString(Context context) {
        Context appContext = context.getApplicationContext();
        String envString = "online";
        if (appContext != null) {
            Bundle bundle = queryEnvBundle(context, "getCurrentEnvironment");
            if (bundle != null) {
                envString = bundle.getString("currentEnv", "");
            } else {
                envString = "";
            }

            if (StringUtils.isEmpty(envString)) {
                AppLog.info("getCurrentEnvString 取不到环境，读取code的方式");
                int currentEnvCode = getCurrentEnvCode(context);
                // Codes other than 0 and 1 map to "online".
                switch (currentEnvCode) {
                    case 0:
                        return "test";
                    case 1:
                        return "pre";
                    case 2:
                        return "online";
                    default:
                        return "online";
                }
            }
        }
        return envString;
    }

    private static Bundle queryEnvBundle(Context context, String method) {
        Bundle bundle = null;
        if (context != null) {
            try {
                String authority = SdkLocator.getInstance().getHostPackageName();
                // When this process runs as the host package itself, the query goes to a fixed
                // package's provider.
                if (context.getPackageName().equals(authority)) {
                    // 当前进程即宿主包时，改用 com.meta.box 的 provider
                    authority = "com.meta.box";
                }

                Uri uri = Uri.parse(String.format("content://%s.provider.CpEnvProvider", authority));
                // A call that throws lands in the catch and retries the fixed URI; a null result
                // does not trigger the retry.
                bundle = context.getContentResolver().call(uri, method, null, null);
            } catch (Exception err) {
                AppLog.warn("Couldn't find the provider=%s", err);
                bundle = queryEnvBundleFallback(context, method);
            }
        }
        return bundle;
    }

    /**
     * Second attempt with the fixed URI; any exception is swallowed and yields null.
     */
    private static Bundle queryEnvBundleFallback(Context context, String method) {
        Bundle bundle = null;
        try {
            bundle = context.getContentResolver().call(ENV_PROVIDER_URI, method, null, null);
        } catch (Exception e) {
            // ignore
        }
        return bundle;
    }
}
