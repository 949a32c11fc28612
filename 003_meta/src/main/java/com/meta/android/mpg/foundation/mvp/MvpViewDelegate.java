/*
 * Implements MvpView for the host screens. It owns one LoadingDialog tied to the activity and
 * drives an injected LoadStatusView through loading, retry, network-error and empty states. It
 * shows toasts through the application context and relays create and destroy to presenters through
 * a LifecycleDispatcher. Until setStatusView supplies a view, every status method is a no-op.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.view.View;

import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.mix.dialog2.LoadingDialog;
import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.ToastUtil;

/**
 * UI 逻辑委托类 (View Helper)
 * <p>
 * 核心职责：
 * 1. <b>逻辑复用：</b> 将 Loading、Toast、StatusView 等常用 UI 逻辑从 BaseActivity 中剥离，实现横向代码复用。
 * 2. <b>生命周期代理：</b> 在 Activity 的 onCreate/onDestroy 中自动绑定和解绑 Presenter。
 */
public class MvpViewDelegate implements MvpView {

    /** 内部管理的加载弹窗 */
    private LoadingDialog loadingDialog;

    /** 持有 Activity 的强引用，用于创建加载弹窗 */
    private Activity activity;
    
    /** 状态视图 (LoadView/ErrorView/NetError) */
    private LoadStatusView loadStatusView;

    /**
     * Collects the observers added by attachPresenter and is the single target of resumePresenter
     * and destroyPresenter.
     */
    private com.meta.android.mpg.mix.lifecycle2.LifecycleDispatcher presenterHelper = new com.meta.android.mpg.mix.lifecycle2.LifecycleDispatcher();

    public MvpViewDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoadingDialog(String msg) {
        // The dialog is built once with the first message, and later calls reuse it unchanged.
        // After show("A") then show("B"), "A" stays on screen until dismissed.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, msg);
        }
        loadingDialog.show();
    }

    @Override
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when no dialog existed, so the next show builds a new
        // dialog carrying the new message.
        loadingDialog = null;
    }

    /**
     * 绑定状态视图实例
     * 解耦 UI 布局与视图逻辑，View 可以分散在各个 Layout 中，只要在此注入引用即可
     *
     * @param statusView 状态视图实例
     * @param callback   操作回调
     */
    public void setStatusView(LoadStatusView statusView, LoadStatusView.Callback callback) {
        this.loadStatusView = statusView;
        // Passing null clears the status view and skips the callback. Status calls then do nothing
        // until a view is set again.
        if (loadStatusView != null) {
            loadStatusView.setOnActionCallBack(callback);
        }
    }

    public void attachPresenter(com.meta.android.mpg.mix.lifecycle2.LifecycleObserver presenter) {
        presenterHelper.addObserver(presenter);
    }

    public void resumePresenter() {
        presenterHelper.dispatchCreate();
    }

    public void destroyPresenter() {
        presenterHelper.dispatchDestroy();
    }

    @Override
    public void showLoadView() {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.VISIBLE);
            // Visibility is restored before the state switch because hideLoadView and
            // hideStatusView leave the view GONE.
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
        // Uses the application context, so a toast still shows after the activity is gone.
        ToastUtil.show(AppContext.AppContext(), msg);
    }

    @Override
    public void showErrorView(String errorMsg) {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.VISIBLE);
            // The view switches to its retry state; errorMsg is not passed on to it.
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

    public void showStatusMessage(String msg) {
        if (loadStatusView != null) {
            loadStatusView.setVisibility(View.VISIBLE);
            // Unlike the other state methods, this one passes its text on, showing msg in the
            // empty state.
            loadStatusView.showEmpty(msg);
        }
    }
}
