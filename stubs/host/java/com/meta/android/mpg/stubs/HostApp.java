/*
 * Stand-in for the platform app that hosts games, not the real app. Installed into the Robolectric
 * application by the example and the tests: it makes the platform package known to the package
 * manager, answers the content-provider calls the SDK makes of its host (CpEnvProvider for the
 * environment, SdkInvokeProvider for the host's version, app key and domains) and the login request
 * the SDK broadcasts, and the open SDK's authorization request (answerAuthorize), from the request
 * and from the fields below, which a test may set. It also gives a game it hosts what the platform
 * app gives one: the context whose cache lies in its sandbox (gameContext) and its quit-game float
 * view over the game's window (showQuitGameFloatView).
 */
package com.meta.android.mpg.stubs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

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

    /** The platform app's signing certificate (hex, as Signature.toCharsString); null: unsigned. */
    public static String signature;
    /** The open-SDK level the platform app declares in its manifest meta-data; 0: none. */
    public static int openSdkLevel;
    /** The answer the platform app gives an authorization request: 200 allows, any other code refuses. */
    public static int authorizeCode = 200;

    /** The channel the player picks in the platform app's pay center ("1" Alipay, "2" WeChat, "32" le coins). */
    public static String payChannel = "1";
    /** The game order ids (cpOrderId) the platform app's pay center has taken payment for; others end unpaid. */
    public static final java.util.Set<String> paidOrders = java.util.concurrent.ConcurrentHashMap.newKeySet();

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
            // Its certificate and open-SDK level, and its authorization page, which the game opens by intent.
            info.signatures = signature == null ? null : new Signature[]{new Signature(signature)};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = PACKAGE;
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("metaapp_open_sdk_version", openSdkLevel);
            Shadows.shadowOf(context.getPackageManager()).installPackage(info);
            ComponentName authorize = new ComponentName(PACKAGE, PACKAGE + ".AuthorizeActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("metaapp");
            filter.addDataAuthority("233xyx", null);
            Shadows.shadowOf(context.getPackageManager()).addActivityIfNotPresent(authorize);
            Shadows.shadowOf(context.getPackageManager()).addIntentFilterForActivity(authorize, filter);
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
        // The platform app's pay center: a game's pay request is answered with the product and the channel the player picks.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent request) {
                Intent answer = new Intent(host + "_META_PAY_NOTIFY");
                for (String extra : new String[]{"extra_name", "extra_code", "extra_count", "extra_price"}) {
                    answer.putExtra(extra, request.getStringExtra(extra));
                }
                answer.putExtra("extra_type", payChannel);
                answer.putExtra("extra_voucher", "");
                ctx.sendBroadcast(answer);
            }
        }, new IntentFilter(host + "_META_PAY_INIT"), Context.RECEIVER_EXPORTED);
        // The filled order comes back; the pay center answers paid only for a game order in paidOrders.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent fill) {
                java.util.Map<?, ?> order = (java.util.Map<?, ?>) fill.getSerializableExtra("extra_map");
                String cpOrderId = order == null ? null : String.valueOf(order.get("cpOrderId"));
                boolean paid = cpOrderId != null && paidOrders.contains(cpOrderId);
                Intent answer = new Intent(host + "_META_PAY_FINISH_NOTIFY");
                answer.putExtra("extra_pay_result", "{\"message\":\"" + (paid ? "paid" : "not paid")
                        + "\",\"jsonData\":{\"result\":" + paid + ",\"cpOrderId\":\"" + cpOrderId + "\"}}");
                ctx.sendBroadcast(answer);
                // A game on the older SDK (001 MetaApi) hears the result through its protected modCall(success, cancelled, orderNo).
                modCall(paid, order == null ? null : String.valueOf(order.get("o")));
            }
        }, new IntentFilter(host + "_META_PAY_FILL"), Context.RECEIVER_EXPORTED);
    }

    /** Calls MetaApi.modCall(success, false, orderNo) as the platform app does; nothing if the game has no such SDK. */
    private static void modCall(boolean paid, String orderNo) {
        try {
            java.lang.reflect.Method modCall = Class.forName("com.meta.android.mpg.common.MetaApi")
                    .getDeclaredMethod("modCall", boolean.class, boolean.class, String.class);
            modCall.setAccessible(true);
            modCall.invoke(null, paid, false, orderNo);
        } catch (ReflectiveOperationException e) {
            // not a game of the older SDK
        }
    }

    /**
     * The platform app's answer to an authorization request (the intent the game started): it
     * starts the caller activity the request names, echoing the request's values and checksum, with
     * {@link #authorizeCode} and, when allowed, an access token for the app key and the logged-in user.
     */
    public static Intent answerAuthorize(Intent request) {
        Bundle in = request.getExtras();
        Intent answer = new Intent();
        answer.setComponent(new ComponentName(in.getString("meta_req_caller_package"), in.getString("meta_req_caller_activity")));
        answer.putExtras(in);
        answer.putExtra("meta_resp_error_code", authorizeCode);
        answer.putExtra("meta_resp_error_message", authorizeCode == 200 ? "ok" : "refused");
        if (authorizeCode == 200) {
            answer.putExtra("meta_auth_resp_access_token", accessToken(in.getString("meta_req_app_key"), userUuid));
        }
        return answer;
    }

    /** The access token the platform app hands a game (app key) for its logged-in user (uuid); the server knows it by the same rule. */
    static String accessToken(String appKey, String uuid) {
        return "app-token-" + appKey + "-" + uuid;
    }

    /** The package the path of the platform app's game sandbox names. */
    public static final String SANDBOX_PACKAGE = "com.meta.xyx";

    /**
     * The context a game sees: hosted by the platform app, its cache lies in the platform app's
     * sandbox ("/data/data/com.meta.xyx/l/d/cache"); otherwise in its own data folder, as on a device.
     */
    public static Context gameContext(Context context, boolean hosted) {
        String cache = hosted ? "/data/data/" + SANDBOX_PACKAGE + "/l/d/cache" : "/data/data/" + context.getPackageName() + "/cache";
        return new ContextWrapper(context) {
            @Override
            public java.io.File getCacheDir() {
                return new java.io.File(cache);
            }
        };
    }

    /** The platform app's quit-game float view over a hosted game; its child carries the platform app's context. */
    public static class QuitGameFloatView extends FrameLayout {
        public QuitGameFloatView(Context context) {
            super(context);
            addView(new View(context));
        }
    }

    /** Puts the platform app's quit-game float view on the game's window, as the platform app does for a game it hosts. */
    public static View showQuitGameFloatView(Activity game) {
        View view = new QuitGameFloatView(game);
        game.getWindowManager().addView(view, new WindowManager.LayoutParams());
        return view;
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
