/*
 * Default load-more footer. createHost returns a new FooterHost on each call, which builds its
 * view through the given factory and then switches it between three states: a tap-to-load text, a
 * loading text with the progress view shown, and a no-more text.
 */
package com.meta.android.mpg.foundation.view.pullrefresh.loadmore;

import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceUtils;

/**
 * Default footer: a progress view and a text line, inflated from mpg_view_load_more_footer.
 */
public class LoadMoreFooter implements LoadMoreSupport {

    @Override
    public LoadMoreAdapterHost createHost() {
        return new FooterHost();
    }

    private static class FooterHost implements LoadMoreAdapterHost {
        private View footerView;
        private TextView textView;
        private View progressView;

        @Override
        public void setupFooter(FooterFactory factory, View.OnClickListener onClickListener) {
            // The factory both inflates and places the view, so the host never adds it to a list
            // itself.
            footerView = factory.createFooter(ResourceUtils.getLayoutId("mpg_view_load_more_footer"));
            textView = (TextView) footerView.findViewById(ResourceUtils.getId("tv_load_more"));
            progressView = footerView.findViewById(ResourceUtils.getId("pb_load_more"));
            footerView.setOnClickListener(onClickListener);
            // Every new footer starts in the normal, tap-to-load state.
            showNormal();
        }

        @Override
        public void showNormal() {
            show(false, "点击加载更多");
        }

        @Override
        public void showLoading() {
            show(true, "加载中...");
        }

        @Override
        public void showNoMore() {
            show(false, "没有更多了");
        }

        private void show(boolean loading, String text) {
            // Calls before setupFooter do nothing, as no views exist yet.
            if (footerView == null) {
                return;
            }
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
            textView.setText(text);
        }
    }
}
