/*
 * Carries out the MvpView calls for the base screens. It keeps the host activity, an optional
 * LoadStatusView, a LifecycleDispatcher that presenters observe, and a loading dialog that is
 * created lazily. Hosts call bindPresenter to register the presenter, and attachLifecycle and
 * detachLifecycle to dispatch create and destroy to it.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.view.View;

import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ToastUtil;

public class MvpDelegate implements MvpView {
    private Activity activity;
    private LoadStatusView loadStatusView;
    private com.meta.android.mpg.mix.lifecycle2.LifecycleDispatcher lifecycle = new com.meta.android.mpg.mix.lifecycle2.LifecycleDispatcher();
    private com.meta.android.mpg.mix.dialog2.LoadingDialog loadingDialog;

    public MvpDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoadingDialog(String message) {
        // The dialog is built once and reused, so message only counts on the first show after a
        // dismiss: showLoadingDialog("A") followed by showLoadingDialog("B") keeps showing the
        // dialog made with "A".
        if (loadingDialog == null) {
            loadingDialog = new com.meta.android.mpg.mix.dialog2.LoadingDialog(activity, message);
        }
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // Dropping the reference makes the next show build a fresh dialog with the new message.
        loadingDialog = null;
    }

    public void setStatusView(LoadStatusView statusView, LoadStatusView.Callback callBack) {
        this.loadStatusView = statusView;
        // Passing null clears the view, after which every status method here does nothing; the
        // callback is only set on a non-null view.
        if (statusView != null) {
            loadStatusView.setOnActionCallBack(callBack);
        }
    }

    public void bindPresenter(com.meta.android.mpg.mix.lifecycle2.LifecycleObserver presenter) {
        lifecycle.addObserver(presenter);
    }

    public void attachLifecycle() {
        lifecycle.dispatchCreate();
    }

    public void detachLifecycle() {
        lifecycle.dispatchDestroy();
    }

    @Override
    public void showLoadView() {
        if (loadStatusView != null) {
            // Each show method makes the status view visible before switching its state, because
            // the hide methods leave it GONE.
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showLoading();
        }
    }

    @Override
    public void hideLoadView() {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.GONE);
        }
    }


    @Override
    public void showToast(String msg) {
        // Shows the toast with AppContext's context, not with the host activity.
        ToastUtil.show(AppContext.getContext(), msg);
    }

    @Override
    public void showErrorView(String msg) {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showRetry();
        }
    }

    public void hideStatusView() {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNetworkError() {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showNetError();
        }
    }

    public void showStatusView(String desc) {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.VISIBLE);
            loadStatusView.showEmpty(desc);
        }
    }
}
