/*
 * Builds the request bodies for the message endpoints: paged pulls, reporting read message IDs,
 * and a refresh that reports to no one. All of them go through the shared HttpClient, and their
 * paths are prefixed once, when the class loads.
 */
package com.meta.android.mpg.mix.message2;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.account.internal.data.model.PlayerMessage;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;
import java.util.List;

public class MessageApi {
    private static final String pullPath = com.meta.android.mpg.mix.params.PrefixHelper.withPrefix("combine/msg/v1/pull");
    private static final String syncPath = com.meta.android.mpg.mix.params.PrefixHelper.withPrefix("combine/msg/v1/sync");
    private static final String refreshPath = com.meta.android.mpg.mix.params.PrefixHelper.withPrefix("combine/msg/v1/refresh");

    public void pull(int pageNum, ApiCallback<ApiResponse<PageResult<PlayerMessage>>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageNum", pageNum);
        // Page size is fixed at 20, so pageNum 3 asks for the third page of twenty entries.
        params.put("pageSize", 20);
        HttpClient.getInstance().post(pullPath, params, callback);
    }

    /**
     * 同步已读消息
     * @param playerMsgIds 已读的消息ID列表
     * @param callback 回调
     */
    public void sync(List<String> playerMsgIds, ApiCallback<ApiResponse<Boolean>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("playerMsgIds", playerMsgIds);
        // Unlike pull, which uses post, this sends the ID list through postJson as a single
        // playerMsgIds field.
        HttpClient.getInstance().postJson(syncPath, params, callback);
    }

    /**
     * 刷新消息列表
     */
    public void refresh() {
        HashMap<String, Object> params = new HashMap<>();
        // The flag is sent as the text "true" or "false", looked up for the current account UUID.
        params.put("gameNewUser", String.valueOf(com.meta.android.mpg.mix.account.LoginStateStore.getInstance()
                .isNewUser(com.meta.android.mpg.mix.user.AccountManager.getInstance().getUuid())));
        // No callback is given, so neither the result nor a failure reaches any
        // caller.
        HttpClient.getInstance().postText(refreshPath, null, params, null);
    }

}
