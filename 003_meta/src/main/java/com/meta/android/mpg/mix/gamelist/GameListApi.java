/*
 * Requests one page of the recommended game list by posting an offset and a page size to a
 * prefixed endpoint through the shared HTTP client, which hands the parsed response to the
 * caller's callback.
 */
package com.meta.android.mpg.mix.gamelist;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;

public class GameListApi {

    /**
     * Resolved once when the class loads, so every later request uses the prefix in effect at that
     * moment.
     */
    private static final String GAME_LIST_URL = PrefixHelper.withPrefix(
        "combine/game_rec/v1/game/list");

    public void fetchGameList(int offset, int pageSize,
        ApiCallback<ApiResponse<PageResult<GameItem>>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("pageSize", pageSize);
        HttpClient.getInstance().post(GAME_LIST_URL, params, callback);
    }
}
