/*
 * Wraps ContentResolver.call requests to the host's SdkInvokeProvider, whose authority is built
 * from the host package name that SdkLocator reports. Every public method goes through
 * callProvider, which swallows any exception and yields null. Each caller then turns a null bundle
 * or a missing key into its own default. The reward-ad methods first build a business bundle
 * carrying the numeric game id, this app's package and a business code. They pass it as extras to
 * the provider methods "checkPandoraToggleStatus" or "notifyHost".
 */
package com.meta.android.mpg.mix.hostinvoke;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.mix.event2.EventCenter;
import com.meta.android.mpg.mix.metabox.SdkLocator;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.AppLog;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.NumberFormatUtils;
import com.meta.android.mpg.common.util.StringUtils;

/**
 * SdkInvoker 通过宿主的 SdkInvokeProvider 调用宿主方法
 */
public final class SdkInvoker {

	/**
	 * 获取 API 环境
	 */
	public static String getApiMode(Context context) {
		String mode = null;
		// With no application context, no call is made and null is returned.
		if (context.getApplicationContext() != null) {
			Bundle bundle = callProvider(context, "getApiMode", null);
			if (bundle != null) {
				mode = bundle.getString("mode");
			}
			LogUtils.i("api mode=" + mode);
		}
		return mode;
	}

	public static int getAppVersionCode() {
		Context context = AppContext.getContext();
		Bundle bundle = callProvider(context, "getMetaAppVersionCode", null);
		if (bundle != null) {
			// Bundle.getInt gives 0 for a missing key, so 0 means either no bundle or no value.
			return bundle.getInt("appVersionCode");
		}
		return 0;
	}

	public static String getAppVersionName() {
		Context context = AppContext.getContext();
		Bundle bundle = callProvider(context, "getMetaAppVersionName", null);
		if (bundle != null) {
			return bundle.getString("appVersionName");
		}
		return null;
	}

	/**
	 * The app key the host holds for this game, or null when the host gives none.
	 */
	public static String getAppKey() {
		Context context = AppContext.getContext();
		Bundle bundle = callProvider(context, "getAppKey", null);
		if (bundle != null) {
			return bundle.getString("appKey");
		}
		return null;
	}

	/**
	 * The device id the host holds, or null when the host gives none.
	 */
	public static String getDeviceId() {
		Context context = AppContext.getContext();
		Bundle bundle = callProvider(context, "getDeviceId", null);
		if (bundle != null) {
			return bundle.getString("deviceId");
		}
		return null;
	}

	/**
	 * 获取域名
	 */
	public static String exchangeDomain(String flag) {
		Context context = AppContext.getContext();
		Bundle bundle = callProvider(context, "exchangeDomain", flag);
		if (bundle != null) {
			return bundle.getString("domain");
		}
		return null;
	}

	public static void checkDomain(String domain) {
		Context context = AppContext.getContext();
		// The provider's reply is ignored.
		callProvider(context, "checkDomain", domain);
	}

	public static void checkLoadNewCloudSave() {
		// Returns before any provider call when no host is available.
		boolean hasGame = SdkLocator.getInstance().isHostAvailable();
		if (!hasGame) {
			return;
		}
		String packageName = SdkCore.getInstance().getInitConfig().gameId;
		Context context = AppContext.getContext();
		// The game id goes to the host as the provider argument.
		Bundle bundle = callProvider(context, "checkLoadNewCloudSave", packageName);
		if (bundle != null) {
			String resultGameId = bundle.getString("gameId");
			String resultSaveId = bundle.getString("saveId");
			AppLog.w("checkLoadNewCloudSave resultGameId=" + resultGameId + " resultSaveId="
					+ resultSaveId);
			// Both ids must be non-empty; only then is the save id sent as event 5001 through
			// EventCenter.
			if (StringUtils.isEmpty(resultGameId) || StringUtils.isEmpty(resultSaveId)) {
				return;
			}
			EventCenter.getInstance().send(5001, resultSaveId);
		} else {
			AppLog.w("checkLoadNewCloudSave bundle is null");
		}
	}

	/**
	 * 能否 展示激励广告
	 */
	public static boolean canShowRewardAd() {
		// Without a host or a bundle the answer is false, whereas isOpenGameRewardAdToggle
		// defaults to true in the same cases.
		boolean hasGame = SdkLocator.getInstance().isHostAvailable();
		if (!hasGame) {
			return false;
		}
		Bundle bundle = getGameFloatBallBundle();
		if (bundle != null) {
			boolean b = bundle.getBoolean("canShowRewardAdUI");
			AppLog.d("Reward ad toggle status: %b", b);
			return b;
		} else {
			AppLog.w("canShowRewardAdUI bundle is null");
		}
		return false;
	}

	/**
	 * 激励广告开关，取不到时默认为开
	 */
	public static boolean isOpenGameRewardAdToggle() {
		boolean hasGame = SdkLocator.getInstance().isHostAvailable();
		if (!hasGame) {
			return true;
		}
		Bundle bundle = getGameFloatBallBundle();
		if (bundle != null) {
			// The default true also covers a bundle that lacks the key.
			boolean b = bundle.getBoolean("isOpenGameRewardAdToggle", true);
			AppLog.d("Reward ad isOpenGameRewardAdToggle status: %b", b);
			return b;
		} else {
			AppLog.w("isOpenGameRewardAdToggle bundle is null");
		}
		return true;
	}

	private static Bundle getGameFloatBallBundle() {
		// Both reward-ad queries share this request, so each read is a fresh provider round trip
		// with business code "gameFloatBallRewardAd".
		return checkPandoraToggleStatus(buildBizBundle("gameFloatBallRewardAd"));
	}

	public static void refreshGameRewardAdToggle() {
		Bundle bundle = buildBizBundle("refreshGameRewardAdToggle");
		// The current toggle is read first, through its own provider call, and the host is sent
		// its negation; with no host available the toggle reads true, so result false is sent.
		bundle.putBoolean("result", !isOpenGameRewardAdToggle());
		notifyHost(bundle);
	}

	private static Bundle notifyHost(Bundle bundle) {
		return callProvider(AppContext.getContext(), "notifyHost", null, bundle);
	}

	private static Bundle checkPandoraToggleStatus(Bundle bundle) {
		return callProvider(AppContext.getContext(), "checkPandoraToggleStatus", null, bundle);
	}

	private static Bundle buildBizBundle(String bizCode) {
		String packageName = SdkCore.getInstance().getInitConfig().gameId;
		// The game id is parsed as the number sent with every business bundle.
		long gameId = NumberFormatUtils.parseLong(packageName);

		Bundle bundle = new Bundle();
		bundle.putLong("key_game_id", gameId);
		bundle.putString("key_game_pkg", AppContext.getContext().getPackageName());
		bundle.putString("key_biz_code", bizCode);
		return bundle;
	}

	/**
	 * arg and extras pass through unchanged; a null context or any thrown exception, including one
	 * from resolving the host package, returns null.
	 */
	private static Bundle callProvider(Context context, String method, String arg, Bundle extras) {
		if (context == null) {
			return null;
		}
		Bundle bundle = null;
		try {
			String pkgName = SdkLocator.getInstance().getHostPackageName();
			Uri uri = Uri.parse(String.format("content://%s.provider.SdkInvokeProvider", pkgName));
			bundle = context.getContentResolver().call(uri, method, arg, extras);
		} catch (Exception e) {
			AppLog.w("Couldn't find the provider=%s", e);
		}
		return bundle;
	}

	private static Bundle callProvider(Context context, String method, String arg) {
		// Shorthand for calls that need no extras bundle.
		return callProvider(context, method, arg, null);
	}
}
