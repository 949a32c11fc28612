/*
 * Base presenter that holds its view and forwards display requests to it. onDestroy clears the
 * view, and every helper checks for null first. Calls made after destroy, such as a late network
 * callback calling showToast, therefore do nothing instead of touching a torn-down screen.
 */
package com.meta.android.mpg.foundation.mvp;

public class PresenterImpl<T extends MvpView> implements Presenter {

    @SuppressWarnings("WeakerAccess")
    protected T view;

    public PresenterImpl(T view) {
        this.view = view;
    }

    @Override
    public void onCreate() {
        // doing nothing
    }

    @Override
    public void onDestroy() {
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

    protected void showErrorStatus(String msg) {
        if (view != null) {
            view.showErrorView(msg);
        }
    }

    protected void showNetworkErrorStatus() {
        if (view != null) {
            view.showNetworkError();
        }
    }

    protected void showToast(String msg) {
        if (view != null) {
            view.showToast(msg);
        }
    }

    protected void showLoadingDialog(String message) {
        if (view != null) {
            view.showLoadingDialog(message);
        }
    }

    protected void dismissLoadingDialog() {
        if (view != null) {
            view.dismissLoadingDialog();
        }
    }

}
