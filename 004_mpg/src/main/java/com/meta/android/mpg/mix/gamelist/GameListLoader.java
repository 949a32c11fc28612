/*
 * Fetches one page of game items and reports the outcome to a DataCallback. load asks
 * GameListService for the page and adapts its ApiCallback, routing a response or an error code and
 * message through deliverResult and deliverError, which are inherited from ResponseDispatcher.
 */
package com.meta.android.mpg.mix.gamelist;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.mix.http.ApiCallback;
import com.meta.android.mpg.shared.data.model.ApiResponse;
import com.meta.android.mpg.shared.data.model.ResponseDispatcher;
import com.meta.android.mpg.shared.data.model.DataCallback;

public class GameListLoader extends ResponseDispatcher {

    private GameListService service = new GameListService();

    public void load(int offset, int pageSize,
                     final DataCallback<PageResult<GameItem>> callback) {
        service.loadList(offset, pageSize, new ApiCallback<ApiResponse<PageResult<GameItem>>>() {
            @Override
            public void onSuccess(ApiResponse<PageResult<GameItem>> response) {
                // The qualified this is needed here, because a plain this inside the anonymous
                // callback refers to the ApiCallback and not to the loader.
                GameListLoader.this.deliverResult(callback, response);
            }

            @Override
            public void onError(int code, String message) {
                GameListLoader.this.deliverError(callback, code, message);
            }
        });
    }
}
