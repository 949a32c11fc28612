/*
 * Queries a user's SVIP status, sending the game id from the SDK init config as gameCode. The raw
 * API reply is passed straight to the caller's callback, with no wrapping or error mapping here.
 */
package com.meta.android.mpg.mix.svip;

import com.meta.android.mpg.account.internal.data.model.VipStatus;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.mix.core.SdkCore;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.Map;

public class SvipRepository {
    private static final String QUERY_URL = PrefixHelper.addPrefix("member/v1/svip/user/query");

    public void queryVipStatus(final ApiCallback<ApiResponse<VipStatus>> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameCode", SdkCore.getInstance().getInitConfig().gameId);
        HttpClient.getInstance().get(QUERY_URL, map, callback);
    }
}
