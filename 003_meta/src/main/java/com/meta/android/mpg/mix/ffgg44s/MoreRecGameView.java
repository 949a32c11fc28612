package com.meta.android.mpg.mix.ffgg44s;

import com.meta.android.mpg.assistant.model.GameItem;
import com.meta.android.mpg.foundation.mvp.MvpView;

import java.util.List;

public interface MoreRecGameView extends MvpView {

    /**
     * A page of games; isLoadMore tells a next page from a first page.
     */
    void showGames(List<GameItem> games, boolean hasMore, boolean isLoadMore);
}
