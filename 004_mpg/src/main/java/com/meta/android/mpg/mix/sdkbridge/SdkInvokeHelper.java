/*
 * Thin client for the host's SdkInvokeProvider, whose authority is derived from the host package
 * name. Each public method sends a method name with an optional string argument or Bundle and
 * reads one keyed value from the reply. A failed call yields a null Bundle, which each caller maps
 * to its own default: null, 0, false or true. The reward-ad methods share a request Bundle
 * carrying the game id, package and biz code, and several methods return early when SdkLocator is
 * not enabled.
 */
package com.meta.android.mpg.mix.sdkbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.util3.NumberFormatUtils;
import com.meta.android.mpg.common.util.StringUtils;

public final class SdkInvokeHelper {

    /**
     * Returns null when there is no application context, no reply, or no "mode" key.
     */
    public static String getApiMode(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            Bundle bundle = callProvider(context, "getApiMode", null);
            String mode = bundle != null ? bundle.getString("mode") : null;
            LogHelper.info("api mode=" + mode);
            return mode;
        }
        return null;
    }

    /**
     * Falls back to 0 when the provider gives no reply.
     */
    public static int getAppVersionCode() {
        Context appContext = AppContext.getContext();
        Bundle bundle = callProvider(appContext, "getMetaAppVersionCode", null);
        return bundle != null ? bundle.getInt("appVersionCode") : 0;
    }

    public static String getAppVersionName() {
        Context appContext = AppContext.getContext();
        Bundle bundle = callProvider(appContext, "getMetaAppVersionName", null);
        return bundle != null ? bundle.getString("appVersionName") : null;
    }

    /**
     * The host travels as the call's string argument; null means no reply or no "domain" key.
     */
    public static String exchangeDomain(String host) {
        Context context = AppContext.getContext();
        Bundle bundle = callProvider(context, "exchangeDomain", host);
        return bundle != null ? bundle.getString("domain") : null;
    }

    /**
     * The reply is ignored; only the call itself matters.
     */
    public static void checkDomain(String host) {
        Context context = AppContext.getContext();
        callProvider(context, "checkDomain", host);
    }

    /**
     * Event 5001 is sent only when both the returned game id and save id are non-empty, carrying
     * the save id.
     */
    public static void checkLoadNewCloudSave() {
        if (!SdkLocator.getInstance().isEnabled()) {
            return;
        }
        String gameId = SdkCore.getInstance().getInitConfig().gameId;
        Context context = AppContext.getContext();
        Bundle bundle = callProvider(context, "checkLoadNewCloudSave", gameId);
        if (bundle != null) {
            String resultGameId = bundle.getString("gameId");
            String saveId = bundle.getString("saveId");
            AppLog.warn("checkLoadNewCloudSave resultGameId=" + resultGameId + " resultSaveId=" + saveId);
            if (!StringUtils.isEmpty(resultGameId) && !StringUtils.isEmpty(saveId)) {
                EventCenter.getInstance().send(5001, saveId);
            }
        } else {
            AppLog.warn("checkLoadNewCloudSave bundle is null");
        }
    }

    /**
     * False when disabled, when there is no reply, or when the key is absent, since getBoolean
     * defaults to false.
     */
    public static boolean fetchRewardAdState() {
        if (!SdkLocator.getInstance().isEnabled()) {
            return false;
        }
        Bundle bundle = getRewardAdBundle();
        boolean state;
        if (bundle != null) {
            state = bundle.getBoolean("canShowRewardAdUI");
            AppLog.debug("Reward ad toggle status: %b", state);
            return state;
        } else {
            AppLog.warn("canShowRewardAdUI bundle is null");
            return false;
        }
    }

    /**
     * 判断游戏侧是否关闭奖励广告悬浮球开关
     *
     * @return false 不显示奖励广告悬浮球；true 显示奖励广告悬浮球
     */
    public static boolean isGameRewardAdToggleOpen() {
        // Opposite defaults from fetchRewardAdState: disabled, no reply and a missing key all
        // yield true.
        if (!SdkLocator.getInstance().isEnabled()) {
            return true;
        }
        Bundle bundle = getRewardAdBundle();
        boolean isOpen;
        if (bundle != null) {
            isOpen = bundle.getBoolean("isOpenGameRewardAdToggle", true);
            AppLog.debug("Reward ad isOpenGameRewardAdToggle status: %b", isOpen);
            return isOpen;
        } else {
            AppLog.warn("isOpenGameRewardAdToggle bundle is null");
            // 取不到值的情况下，默认悬浮球可展示，不屏蔽
            return true;
        }
    }

    /**
     * Both reward-ad getters make this same round trip with biz code "gameFloatBallRewardAd" and
     * read different keys from the reply.
     */
    private static Bundle getRewardAdBundle() {
        Bundle bundle = buildRequestBundle("gameFloatBallRewardAd");
        return checkPandoraToggle(bundle);
    }

    /**
     * 刷新游戏侧的是否关闭奖励广告悬浮球开关
     */
    public static void refreshGameRewardAdToggle() {
        // result is the inverse of the toggle: a closed toggle sends true. When the SDK is
        // disabled the toggle reads as open, so false is still sent to the host.
        Bundle bundle = buildRequestBundle("refreshGameRewardAdToggle");
        boolean result = !isGameRewardAdToggleOpen();
        bundle.putBoolean("result", result);
        notifyHost(bundle);
    }

    private static Bundle notifyHost(Bundle bundle) {
        Context context = AppContext.getContext();
        return callProvider(context, "notifyHost", null, bundle);
    }

    private static Bundle checkPandoraToggle(Bundle bundle) {
        Context context = AppContext.getContext();
        return callProvider(context, "checkPandoraToggleStatus", null, bundle);
    }

    /**
     * The game id string is parsed to a long before sending, alongside this app's package name and
     * the biz code; the init config must already exist.
     */
    private static Bundle buildRequestBundle(final String bizCode) {
        String gid = SdkCore.getInstance().getInitConfig().gameId;
        long gidLong = NumberFormatUtils.parseLong(gid);

        Bundle bundleToSend = new Bundle();
        bundleToSend.putLong("key_game_id", gidLong);
        bundleToSend.putString("key_game_pkg", AppContext.getContext().getPackageName());
        bundleToSend.putString("key_biz_code", bizCode);
        return bundleToSend;
    }

    private static Bundle callProvider(Context context, String method, String arg) {
        return callProvider(context, method, arg, null);
    }

    /**
     * A null context skips the call; any exception, such as a missing provider, is logged and
     * returns null.
     */
    private static Bundle callProvider(Context context, String method, String arg, Bundle extra) {
        Bundle bundle = null;
        if (context != null) {
            try {
                String authority = SdkLocator.getInstance().getHostPackageName();
                Uri uri = Uri.parse(String.format("content://%s.provider.SdkInvokeProvider", authority));
                bundle = context.getContentResolver().call(uri, method, arg, extra);
            } catch (Exception err) {
                AppLog.warn("Couldn't find the provider=%s", err);
            }
        }
        return bundle;
    }
}
