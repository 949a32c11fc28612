package com.meta.android.mpg.foundation.mvp;

import android.app.Activity;

import com.meta.android.mpg.mix.popup.BasePopup;

/**
 * <b>自定义弹窗基类</b>
 * <p>
 * 基于 {@link BasePopup}，同时引入 MVP 架构支持。
 * 主要用于需要自定义 View 且不想使用系统 DialogFragment 的场景。
 * </p>
 * 
 * <p><b>内置功能：</b></p>
 * <ul>
 *     <li><b>MVP 支持：</b> 集成 Presenter 生命周期管理与 Loading/Toast/StatusView UI 抽象。</li>
 * </ul>
 *
 * @param <T> 当前弹窗 Presenter 类型
 */
public abstract class BaseMvpDialog<T extends MvpPresenter> extends BasePopup implements MvpView {

    /**
     * 当前弹窗的 Presenter 实例
     */
    protected T presenter;

    /**
     * 内部代理类，用于复用基础 View 逻辑 (Loading, Toast 等)
     */
    private MvpViewDelegate delegate;

    /**
     * 构造函数
     *
     * @param context 宿主 Activity
     */
    public BaseMvpDialog(Activity context) {
        // The delegate is built after super and before initPresenter, so attachPresenter is not
        // skipped by its null check.
        super(context);

        // 初始化代理
        delegate = new MvpViewDelegate(context);

        // 自动绑定 Presenter
        initPresenter();

    }

    /**
     * 初始化 Presenter
     */
    public void initPresenter() {
        // When reached from the constructor, createPresenter runs before any subclass field
        // initializer or constructor body. Subclass fields read there still hold default values.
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
    protected void onDestroy() {
        // The presenter gets destroy before BasePopup's own teardown.
        if (delegate != null) {
            delegate.destroyPresenter();
        }
        super.onDestroy();
    }

    // MvpView Implementation Delegation
    // 以下方法委托给 MvpViewDelegate 代理类，实现逻辑复用

    @Override
    public void showLoadingDialog(String msg) {
        // The delegate holds the host activity passed to the constructor, and the loading dialog
        // is built on it.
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
}
