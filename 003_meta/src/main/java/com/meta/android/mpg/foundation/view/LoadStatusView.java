/*
 * Status panel that inflates its layout into itself and switches among four exclusive states:
 * loading, retry prompt, empty message and network error. Each show method sets the visibility of
 * all five child views, so any call fully replaces the previous state, whatever the order of
 * calls. Taps on the retry text and on the network-error retry button go to one optional Callback.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.click.SafeClickListener;

public class LoadStatusView extends RelativeLayout {

    private LinearLayout netErrorLayout;
    private TextView retryButton;
    private LoadingView loadingView;
    private TextView loadingText;
    private TextView retryText;
    private TextView emptyText;
    /**
     * Optional receiver of retry taps. While it is null, a tap only has its local effect.
     */
    private Callback callback;

    public LoadStatusView(Context context) {
        super(context);
        init();
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId("mpg_load_status_view"), this);
        netErrorLayout = (LinearLayout) findViewById(ResourceHelper.getViewId("ll_net_error"));
        retryButton = (TextView) findViewById(ResourceHelper.getViewId("tv_net_error_retry"));
        loadingView = (LoadingView) findViewById(ResourceHelper.getViewId("pb_loading"));
        loadingText = (TextView) findViewById(ResourceHelper.getViewId("tv_loading"));
        retryText = (TextView) findViewById(ResourceHelper.getViewId("tv_retry"));
        emptyText = (TextView) findViewById(ResourceHelper.getViewId("tv_empty"));
        // The retry text switches this view to loading before it notifies the callback, so the
        // caller only needs to start the reload.
        retryText.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                showLoading();
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });
        // Unlike the retry text, this button changes no visibility here. The callback must call a
        // show method, or the error state stays on screen.
        retryButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (callback != null) {
                    callback.onNetRetry();
                }
            }
        });
    }

    public void setOnActionCallBack(Callback callback) {
        this.callback = callback;
    }

    /**
     * Shows only the retry text.
     */
    public void showRetry() {
        loadingText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryText.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        netErrorLayout.setVisibility(View.GONE);


    }

    /**
     * loading view
     */
    public void showLoading() {
        retryText.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        // The loading state shows both the spinner view and its text label.
        loadingText.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);

    }

    /**
     * Shows only the empty text with the given message.
     */
    public void showEmpty(String msg) {
        loadingText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        netErrorLayout.setVisibility(View.GONE);

        // The message is set after the visibility change and is passed to setText as given.
        emptyText.setText(msg);
    }

    /**
     * no net
     */
    public void showNetError() {
        // The error layout shows and the four single views are hidden, so no other state shows
        // through.
        netErrorLayout.setVisibility(View.VISIBLE);

        loadingText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryText.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
    }

    public interface Callback {

        /**
         * retry
         */
        void onRetry();

        /**
         * Retry from the network error view.
         */
        void onNetRetry();
    }
}
