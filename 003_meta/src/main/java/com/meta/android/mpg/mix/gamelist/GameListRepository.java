/*
 * Turns the raw game-list API callback into the shared DataCallback form by forwarding each
 * success or error from GameListApi to the handlers inherited from ResponseDispatcher, which
 * deliver the result to the caller.
 */
package com.meta.android.mpg.mix.gamelist;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class GameListRepository extends ResponseDispatcher {

    /**
     * One API instance per repository, and it keeps no per-request state, so overlapping fetches
     * can share it.
     */
    private GameListApi api = new GameListApi();

    public void fetchGames(int offset, int pageSize,
        DataCallback<PageResult<GameItem>> callback) {
        api.fetchGameList(offset, pageSize,
            new ApiCallback<ApiResponse<PageResult<GameItem>>>() {
                @Override
                public void onSuccess(ApiResponse<PageResult<GameItem>> data) {
                    handleSuccess(callback, data);
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    handleError(callback, statusCode, errorMsg);
                }
            });
    }
}
