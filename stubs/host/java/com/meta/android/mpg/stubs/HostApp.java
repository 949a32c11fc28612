/*
 * Stand-in for the platform app that hosts games, not the real app. Installed into the Robolectric
 * application by the example and the tests: it makes the platform package known to the package
 * manager, answers the content-provider calls the SDK makes of its host (CpEnvProvider for the
 * environment, SdkInvokeProvider for the host's version, app key and domains) and the login request
 * the SDK broadcasts, from the request and from the fields below, which a test may set.
 */
package com.meta.android.mpg.stubs;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class HostApp {

    /** The platform app's package. */
    public static final String PACKAGE = "com.meta.box";

    /** "test", "pre" or "online", as the host's CpEnvProvider reports it. */
    public static String environment = "online";
    /** The host's api mode ("token" makes the SDK use its push host). */
    public static String apiMode;
    public static int versionCode;
    public static String versionName;
    /** The app key the host holds for the game; null: the game's own key is used. */
    public static String appKey;

    /** The user logged in to the platform app; null: nobody is logged in. */
    public static String userUuid;
    public static String userSession;
    public static String userName;
    public static String userIcon;

    /**
     * Registers the host's providers for the SDK running in {@code context}'s package; with
     * {@code installed}, the platform package is known to the package manager too.
     */
    public static void install(Context context, boolean installed) {
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = PACKAGE;
            info.versionCode = versionCode;
            info.versionName = versionName;
            Shadows.shadowOf(context.getPackageManager()).installPackage(info);
        }
        // Outside the host's sandbox the SDK names the host by the game's own package, and asks the
        // platform app's CpEnvProvider.
        String host = context.getPackageName();
        Robolectric.buildContentProvider(Provider.class).create(PACKAGE + ".provider.CpEnvProvider");
        Robolectric.buildContentProvider(Provider.class).create("com.meta.mgsipchost.provider.CpEnvProvider");
        Robolectric.buildContentProvider(Provider.class).create(host + ".provider.SdkInvokeProvider");
        // The platform app answers the game's login request with the user logged in to it.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent request) {
                Intent answer = new Intent(host + "_META_LOGIN_RESP");
                answer.putExtra("extra_cpuid", userUuid);
                answer.putExtra("extra_cpsid", userSession);
                answer.putExtra("extra_username", userName);
                answer.putExtra("extra_usericon", userIcon);
                ctx.sendBroadcast(answer);
            }
        }, new IntentFilter(host + "_META_LOGIN_REQ"), Context.RECEIVER_EXPORTED);
    }

    /** The host's CpEnvProvider and SdkInvokeProvider: both answer through call(). */
    public static class Provider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            switch (method) {
                case "getCurrentEnvironment":
                    out.putString("currentEnv", environment);
                    break;
                case "getCurrentEnv":
                    out.putInt("currentEnv", "test".equals(environment) ? 0 : "pre".equals(environment) ? 1 : 2);
                    break;
                case "getApiMode":
                    out.putString("mode", apiMode);
                    break;
                case "getMetaAppVersionCode":
                    out.putInt("appVersionCode", versionCode);
                    break;
                case "getMetaAppVersionName":
                    out.putString("appVersionName", versionName);
                    break;
                case "getAppKey":
                    if (appKey == null) {
                        return null;
                    }
                    out.putString("appKey", appKey);
                    break;
                case "exchangeDomain":
                    // The host keeps the domain it was asked about.
                    out.putString("domain", arg);
                    break;
                default:
                    return null;
            }
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
