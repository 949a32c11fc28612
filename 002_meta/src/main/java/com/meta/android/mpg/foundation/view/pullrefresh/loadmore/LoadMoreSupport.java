package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.view.View;

/**
 * Makes the footer shown under a list while more pages can be loaded.
 */
public interface LoadMoreSupport {

    LoadMoreAdapterHost createHost();

    /**
     * The footer itself: it builds its view through the factory and shows the load state.
     */
    interface LoadMoreAdapterHost {

        void setupFooter(FooterFactory factory, View.OnClickListener onClickListener);

        void showNormal();

        void showLoading();

        void showNoMore();
    }

    /**
     * Inflates the footer layout and adds it to the list.
     */
    interface FooterFactory {

        View createFooter(int layoutId);
    }
}
