/*
 * Sends the two real-name HTTP requests as form posts to fixed server paths. Each request carries
 * the current user id and app package name, and the reply is parsed into a RealNameResult for the
 * given callback.
 */
package com.meta.android.mpg.account.internal.ui.realname;

import com.meta.android.mpg.account.model.RealNameResult;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.channel.MetaAppManager;
import com.meta.android.mpg.foundation.net.ResultCallback;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.StringFormatter;

import java.util.HashMap;

public class RealNameApi {
    private static final String SAVE_URL = StringFormatter.buildUrl("apiserv/realnameauth/front/v1/saveAuth");
    private static final String DETAIL_URL = StringFormatter.buildUrl("apiserv/realnameauth/front/v1/detail");

    /**
     * Adds the name and ID number as realName and cardNo; the uuid is read from the stored user
     * info at call time.
     */
    public static void saveAuth(String realName, String idCard, ResultCallback<RealNameResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("packageName", MetaAppManager.getInstance().getPackageName());
        params.put("realName", realName);
        params.put("cardNo", idCard);
        HttpUtil.postForm(SAVE_URL, params, callback, RealNameResult.class);
    }

    /**
     * Sends only the user id and package name and reads back the current user's verification
     * details.
     */
    public static void fetchDetail(ResultCallback<RealNameResult> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", UserInfoStore.getInstance().getUserInfo().uid);
        params.put("packageName", MetaAppManager.getInstance().getPackageName());
        HttpUtil.postForm(DETAIL_URL, params, callback, RealNameResult.class);
    }
}
