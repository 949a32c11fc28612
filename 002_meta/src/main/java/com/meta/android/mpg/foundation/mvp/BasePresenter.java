/*
 * Base page, built on BasePage, that also acts as the view for its own presenter. The constructor
 * makes an MvpDelegate around the given activity and immediately creates and binds the subclass
 * presenter. Unlike the other bases, it dispatches no create event. onDestroy dispatches destroy
 * so the presenter can release this page before BasePage's own teardown.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;

public abstract class BasePresenter<T extends Presenter> extends com.meta.android.mpg.mix.page.BasePage implements MvpView {

    private MvpDelegate mvpDelegate;

    protected T presenter;

    public BasePresenter(Activity activity) {
        super(activity);
        mvpDelegate = new MvpDelegate(activity);
        // This is called from the constructor, so createPresenter runs before the subclass's field
        // initializers and constructor body; any fields it reads there are still null or zero.
        initPresenter();
    }

    protected abstract T createPresenter();

    public void initPresenter() {
        presenter = createPresenter();
        if (mvpDelegate != null) {
            mvpDelegate.bindPresenter(presenter);
        }
    }

    @Override
    protected void onDestroy() {
        if (mvpDelegate != null) {
            mvpDelegate.detachLifecycle();
        }
        super.onDestroy();
    }

    @Override
    public void showLoadingDialog(String message) {
        if (mvpDelegate != null) {
            mvpDelegate.showLoadingDialog(message);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (mvpDelegate != null) {
            mvpDelegate.dismissLoadingDialog();
        }
    }

    @Override
    public void showLoadView() {
        if (mvpDelegate != null) {
            mvpDelegate.showLoadView();
        }
    }

    @Override
    public void hideLoadView() {
        if (mvpDelegate != null) {
            mvpDelegate.hideLoadView();
        }
    }

    @Override
    public void showToast(String msg) {
        if (mvpDelegate != null) {
            mvpDelegate.showToast(msg);
        }
    }

    @Override
    public void showErrorStatus(String msg) {
        if (mvpDelegate != null) {
            mvpDelegate.showErrorStatus(msg);
        }
    }

    @Override
    public void showNetworkErrorStatus() {
        if (mvpDelegate != null) {
            mvpDelegate.showNetworkErrorStatus();
        }
    }
}
