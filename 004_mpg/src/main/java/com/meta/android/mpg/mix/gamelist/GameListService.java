/*
 * Sends a paged game-list request. loadList puts offset and pageSize into a parameter map and
 * posts it to the prefixed list path through the shared HttpClient instance, which answers through
 * the caller's callback.
 */
package com.meta.android.mpg.mix.gamelist;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.mix.http.HttpClient;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.mix.params.PrefixHelper;
import com.meta.android.mpg.shared.data.model.ApiResponse;

import java.util.HashMap;

public class GameListService {

    /**
     * The prefixed path is built once, when the class loads.
     */
    private static final String LIST_PATH = PrefixHelper.addPrefix("combine/game_rec/v1/game/list");

    public void loadList(int offset, int pageSize,
                         ApiCallback<ApiResponse<PageResult<GameItem>>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("offset", offset);
        params.put("pageSize", pageSize);
        HttpClient.getInstance().post(LIST_PATH, params, callback);
    }
}
