/*
 * Loads recommended games from GameListRepository in pages of 20, passing the id of the last
 * received game as the cursor for the next page. refresh shows the loading view, resets the cursor
 * and loads a first page; loadMore continues from the current cursor. Every result ends in the
 * view's showGames or in an error path, and the loading view is hidden first in both cases.
 */
package com.meta.android.mpg.mix.ffgg44s;

import com.meta.android.mpg.account.internal.data.model.PageResult;
import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.gamelist.GameListRepository;
import com.meta.android.mpg.mix.util3.NetworkUtil;
import com.meta.android.mpg.shared.data.model.DataCallback;

import java.util.ArrayList;
import java.util.List;

public class MoreRecGamePresenter extends BasePresenter<MoreRecGameView> implements MoreRecGamePresenting {
    private GameListRepository repository;
    /**
     * A value of -1 requests the first page. After each non-empty successful page, the cursor
     * becomes the id of that page's last game.
     */
    private int lastGameId = -1; // 初始值为-1

    public MoreRecGamePresenter(MoreRecGameView view) {
        super(view);
        repository = new GameListRepository();
    }

    private void showGames(List<GameItem> games, boolean hasMore, boolean isLoadMore) {
        if (view != null) {
            ((MoreRecGameView) view).showGames(games, hasMore, isLoadMore);
        }
    }

    /**
     * A failed load-more reports an empty final page, so the footer stops asking for more. A
     * failed first load shows the network error view when offline, and otherwise the error view
     * with the given message.
     */
    private void handleError(boolean isLoadMore, String error) {
        if (isLoadMore) {
            showToast("加载更多数据失败");
            showGames(new ArrayList<>(), false, true);
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                showNetworkError();
            } else {
                showErrorView(error);
            }
        }
    }

    private void loadGames(final boolean isLoadMore) {
        // The cursor is read when the call is made. For example, after a page ending with id 57,
        // the next call passes 57.
        repository.fetchGames(lastGameId, 20, new DataCallback<PageResult<GameItem>>() {
            @Override
            public void onSuccess(PageResult<GameItem> response) {
                hideLoadView();
                if (response != null) {
                    List<GameItem> games = response.dataList != null ? response.dataList : new ArrayList<GameItem>();
                    int size = games.size();
                    if (size > 0) {
                        // The cursor uses the item's id field, not the gameId that clicks use.
                        lastGameId = games.get(size - 1).id;
                    }
                    // hasMore is the inverse of response.end. A null response is treated as an
                    // empty final page.
                    showGames(games, !response.end, isLoadMore);
                } else {
                    showGames(new ArrayList<GameItem>(), false, isLoadMore);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                hideLoadView();
                handleError(isLoadMore, error);
            }
        });
    }

    @Override
    public void refresh() {
        showLoadView();
        // Resetting the cursor makes the reload start from the first page, and the view then
        // replaces its list instead of appending to it.
        lastGameId = -1; // 重置lastGameId
        loadGames(false);
    }

    @Override
    public void loadMore() {
        loadGames(true);
    }
}
