/*
 * Base dialog fragment with the same presenter wiring as BaseMvpActivity. onCreate builds an
 * MvpDelegate around the host activity returned by getActivity, dispatches create, then creates
 * the subclass presenter and binds it to the delegate's lifecycle. onDestroy dispatches destroy
 * before calling super. View calls forward to the delegate, and this class reports no page
 * statistics.
 */
package com.meta.android.mpg.foundation.mvp;

import android.os.Bundle;

public abstract class BaseMvpDialogFragment<T extends Presenter> extends com.meta.android.mpg.mix.dialog.BaseDialogFragment implements MvpView {
    @SuppressWarnings({"WeakerAccess", "unused"})
    protected T presenter;
    private MvpDelegate mvpDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment is attached to its activity before onCreate, so getActivity returns the host
        // here, and loading dialogs are built with that host activity.
        mvpDelegate = new MvpDelegate(getActivity());
        mvpDelegate.attachLifecycle();
        initPresenter();
    }

    @Override
    public void onDestroy() {
        if (mvpDelegate != null) {
            mvpDelegate.detachLifecycle();
        }
        super.onDestroy();
    }

    protected abstract T createPresenter();

    public void initPresenter() {
        // createPresenter runs during onCreate, before the fragment has created its view.
        presenter = createPresenter();
        if (mvpDelegate != null) {
            mvpDelegate.bindPresenter(presenter);
        }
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
