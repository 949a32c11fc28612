/*
 * Base activity for screens driven by a presenter. onCreate builds an MvpDelegate around this
 * activity, dispatches the create event, then asks the subclass for a presenter and registers it
 * on the delegate's lifecycle. onDestroy dispatches the destroy event before the activity itself
 * is torn down. The MvpView methods forward to the delegate, and onResume and onPause report
 * getPageName to PageStatistics as page start and page end.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseMvpActivity<T extends Presenter> extends Activity implements MvpView {
    @SuppressWarnings({"WeakerAccess", "unused"})
    protected T presenter;
    private MvpDelegate mvpDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpDelegate = new MvpDelegate(BaseMvpActivity.this);
        if(mvpDelegate != null) {
            mvpDelegate.attachLifecycle();
        }
        // This runs inside the subclass's super.onCreate call, so createPresenter must not rely on
        // anything the subclass sets up after that call.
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
        presenter = createPresenter();
        if (mvpDelegate != null) {
            mvpDelegate.bindPresenter(presenter);
        }
    }

    @Override
    public void showLoadingDialog(String message) {
        // The delegate is null until onCreate runs, so view calls made earlier are dropped rather
        // than throwing.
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

    @Override
    public void onResume() {
        super.onResume();
        com.meta.android.mpg.mix.stat.PageStatistics.getInstance().onPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // getPageName must return the same value here as in onResume so the start and end records
        // pair up.
        com.meta.android.mpg.mix.stat.PageStatistics.getInstance().onPageEnd(getPageName());
    }

    public abstract String getPageName();
}
