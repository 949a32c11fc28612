/*
 * Base fragment with presenter wiring. onCreate builds an MvpDelegate around the host activity,
 * dispatches create, then creates the subclass presenter and binds it to the delegate's lifecycle;
 * onDestroy dispatches destroy before the fragment's own teardown. Unlike the activity and dialog
 * bases, it can hand the delegate a LoadStatusView, which the load, empty, error and network-error
 * calls then show or hide. onResume and onPause report getPageName to PageStatistics.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Fragment;
import android.os.Bundle;

import com.meta.android.mpg.foundation.view.LoadStatusView;

public abstract class BaseMvpFragment<T extends Presenter> extends Fragment implements MvpView {
    @SuppressWarnings({"WeakerAccess", "unused"})
    protected T presenter;
    private MvpDelegate mvpDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpDelegate = new MvpDelegate(getActivity());
        mvpDelegate.attachLifecycle();
        initPresenter();
    }

    protected void setStatusView(LoadStatusView statusView, LoadStatusView.OnActionCallBack statusViewCallBack) {
        // Must be called after onCreate, because the delegate is null before that and the view and
        // callback would be dropped without any error.
        if (mvpDelegate != null) {
            mvpDelegate.setStatusView(statusView, statusViewCallBack);
        }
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
    public void showLoadingDialog(String msg) {
        if (mvpDelegate != null) {
            mvpDelegate.showLoadingDialog(msg);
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

    public void showStatusView(String desc) {
        // Makes the status view visible and shows its empty state with desc as the text.
        if (mvpDelegate != null) {
            mvpDelegate.showStatusView(desc);
        }
    }

    public void hideStatusView() {
        // Only sets the status view to GONE, the same as hideLoadView, whichever state it was
        // showing.
        if (mvpDelegate != null) {
            mvpDelegate.hideStatusView();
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
        com.meta.android.mpg.mix.stat.PageStatistics.getInstance().onPageEnd(getPageName());
    }

    public abstract String getPageName();
}
