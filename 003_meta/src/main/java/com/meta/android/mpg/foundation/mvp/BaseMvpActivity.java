/*
 * Activity base that binds a presenter built by the subclass to an MvpViewDelegate, forwards every
 * MvpView call to that delegate, and reports page start and end to PageTracker on resume and
 * pause. The order in onCreate is: build the delegate, dispatch create, then create and register
 * the presenter. As a result, the create dispatch runs before this presenter is added.
 */
package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;
import android.os.Bundle;

import com.meta.android.mpg.mix.tracking.PageTracker;

/**
 * 泛型 MVP Activity 基类
 * 
 * @param <T> 当前页面的 MvpPresenter 类型
 */
public abstract class BaseMvpActivity<T extends MvpPresenter> extends Activity implements MvpView {

    /**
     * 当前页面的 Presenter 实例 (自动管理)
     */
    protected T presenter;

    private MvpViewDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The delegate keeps this activity to build its loading dialog, so it must not outlive the
        // activity.
        delegate = new MvpViewDelegate(this);
        delegate.resumePresenter();

        // 创建并绑定 Presenter
        initPresenter();

    }

    @Override
    public void onDestroy() {
        // The presenter is destroyed before super.onDestroy, so it drops its view while the
        // activity is still intact. The null check covers a destroy that comes without a completed
        // onCreate.
        if (delegate != null) {
            delegate.destroyPresenter();
        }
        super.onDestroy();
    }

    /**
     * Each call creates a fresh presenter and adds it to the delegate. The field then holds only
     * the newest one.
     */
    public void initPresenter(){
        // 创建 Presenter 并交给代理管理生命周期
        presenter = createPresenter();
        if (delegate != null) {
            delegate.attachPresenter(presenter);
        }
    }

    /**
     * 抽象方法：子类必须实现，用于创建具体的 Presenter
     *
     * @return Presenter 实例
     */
    protected abstract T createPresenter();

    @Override
    public void showLoadingDialog(String msg) {
        if (delegate != null) delegate.showLoadingDialog(msg);
    }

    @Override
    public void dismissLoadingDialog() {
        if (delegate != null) delegate.dismissLoadingDialog();
    }

    @Override
    public void showLoadView() {
        if (delegate != null) delegate.showLoadView();
    }

    @Override
    public void hideLoadView() {
        if (delegate != null) delegate.hideLoadView();
    }

    @Override
    public void showToast(String msg) {
        if (delegate != null) delegate.showToast(msg);
    }

    @Override
    public void showErrorView(String msg) {
        if (delegate != null) delegate.showErrorView(msg);
    }

    @Override
    public void showNetworkError() {
        if (delegate != null) delegate.showNetworkError();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause under the same getPageName() value. A name that
        // changes between the two calls would split one visit into mismatched records.
        PageTracker.getInstance().recordPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.getInstance().recordPageEnd(getPageName());
    }

    /**
     * 获取页面名称 (用于埋点)
     */
    public abstract String getPageName();
}
