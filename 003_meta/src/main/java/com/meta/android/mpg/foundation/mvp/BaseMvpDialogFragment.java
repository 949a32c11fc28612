package com.meta.android.mpg.foundation.mvp;

import android.os.Bundle;

import com.meta.android.mpg.mix.dialog2.BaseDialogFragment;

/**
 * 泛型 MVP 弹窗基类
 * <p>
 * 特点：
 * 1. 内置 Presenter 生命周期管理
 * 2. 统一 Loading / Toast 实现
 * </p>
 *
 * @param <T> 具体的 Presenter 类型
 */
public abstract class BaseMvpDialogFragment<T extends MvpPresenter> extends BaseDialogFragment implements MvpView {

    /**
     * 当前 Presenter 实例
     */
    protected T presenter;
    /**
     * 内部代理类，用于复用基础 View 逻辑 (Loading, Toast 等)
     */
    private MvpViewDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity read below is taken once, at create time, and the delegate keeps it for
        // building its loading dialog.
        super.onCreate(savedInstanceState);

        // 初始化 UI 代理
        delegate = new MvpViewDelegate(getActivity());
        delegate.resumePresenter();

        // 统一初始化 Presenter（由 MvpViewDelegate 执行生命周期绑定）
        initPresenter();

    }

    @Override
    public void onDestroy() {
        // The delegate is null only if onCreate did not run. The presenter gets destroy before the
        // base class's own teardown.
        if (delegate != null) {
            delegate.destroyPresenter();
        }
        super.onDestroy();
    }

    /**
     * 初始化并绑定 Presenter
     */
    public void initPresenter() {
        // Each call creates a new presenter and replaces the field.
        presenter = createPresenter();
        if (delegate != null) {
            delegate.attachPresenter(presenter);
        }
    }

    /**
     * 子类必须实现，创建 Presenter
     *
     * @return Presenter 实例
     */
    protected abstract T createPresenter();

    @Override
    public void showLoadingDialog(String msg) {
        // Calls made before onCreate are dropped, since the delegate is still null.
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
