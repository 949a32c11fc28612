/*
 * Keeps the MvpView given at construction and forwards UI requests to it only while that reference
 * is set. onCreate does nothing, and onDestroy clears the reference, so after destruction every
 * helper silently does nothing.
 */
package com.meta.android.mpg.foundation.mvp;

public class BasePresenter<T extends MvpView> implements MvpPresenter {

    protected T view;

    public BasePresenter(T view) {
        this.view = view;
    }

    @Override
    public void onCreate() {

    }

    /**
     * Clearing the view means callbacks that arrive after destruction, such as late network
     * results, reach no UI and keep no screen alive.
     */
    @Override
    public void onDestroy() {
        // 生命周期结束时，切断引用，防止内存泄漏
        if (view != null) {
            view = null;
        }
    }

    protected void showLoadView() {
        if (view != null) {
            view.showLoadView();
        }
    }

    protected void hideLoadView() {
        if (view != null) {
            view.hideLoadView();
        }
    }

    protected void showErrorView(String msg) {
        if (view != null) {
            view.showErrorView(msg);
        }
    }

    protected void showNetworkError() {
        if (view != null) {
            view.showNetworkError();
        }
    }

    protected void showToast(String msg) {
        if (view != null) {
            view.showToast(msg);
        }
    }

    protected void showLoadingDialog(String msg) {
        if (view != null) {
            view.showLoadingDialog(msg);
        }
    }

    protected void dismissLoadingDialog() {
        if (view != null) {
            view.dismissLoadingDialog();
        }
    }


}
