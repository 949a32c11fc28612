/*
 * Builds and sends the two form POST requests used by maintenance checks. One asks the server for
 * the delay before the next check, and the other asks whether the server is under maintenance.
 * Responses are parsed into bean classes and delivered to the given callback.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import com.meta.android.mpg.account.bean.MaintainBean;
import com.meta.android.mpg.account.bean.ServerTimeBean;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.foundation.net.StringFormatter;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.core.account.user.UserInfoStore;

import java.util.HashMap;

public final class MaintenanceApi {
    /**
     * Both URLs are built once, when the class is first used, through StringFormatter.buildUrl.
     */
    private static final String NEXT_CHECK_URL =
            StringFormatter.buildUrl("apiserv/intermodal/v4/getNextCheckServerTime");
    private static final String CHECK_STATUS_URL =
            StringFormatter.buildUrl("apiserv/intermodal/v4/checkServerStatus");

    static void fetchNextCheckTime(ResultCallback<ServerTimeBean> callback) {
        // The next-check request sends no form parameters and parses the reply as a
        // ServerTimeBean.
        HttpUtil.postForm(NEXT_CHECK_URL, null, callback, ServerTimeBean.class);
    }

    static void checkStatus(ResultCallback<MaintainBean> callback) {
        // The status request identifies the caller with five fields: uid and sid from the stored
        // user info, the package name, the self package name and the app id. The reply is parsed
        // as a MaintainBean.
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("sessionId", UserInfoStore.getInstance().getUserInfo().sid);
        params.put("pkg", AppInfo.getInstance().getPackageName());
        params.put("selfPackageName", MetaAppManager.getInstance().getSelfPackageName());
        params.put("appKey", AppInfo.getInstance().getAppId());
        HttpUtil.postForm(CHECK_STATUS_URL, params, callback, MaintainBean.class);
    }
}
