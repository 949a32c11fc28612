package com.meta.android.mpg.foundation.mvp;

import android.app.Fragment;
import android.os.Bundle;

import com.meta.android.mpg.foundation.view.LoadStatusView;
import com.meta.android.mpg.mix.tracking.PageTracker;

/**
 * 泛型 MVP Fragment 基类
 * <p>
 * 核心功能：
 * 1. 自动化的 MVP 生命周期绑定 (attach/detach)
 * 2. 集成 MvpViewDelegate 提供通用 UI 反馈方法 (showLoading, showToast 等)
 * 3. 提供子类 Fragment 复用的状态视图配置 Helper
 * 4. 自动创建 Presenter 类型 T 的实例
 * </p>
 *
 * @param <T> 具体的 Presenter 类型
 */
public abstract class BaseMvpFragment<T extends MvpPresenter> extends Fragment implements MvpView {

    /**
     * 当前 Fragment 持有的 Presenter 实例
     */
    protected T presenter;
    /**
     * 内部代理类，用于复用基础 View 逻辑
     */
    private MvpViewDelegate delegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate and presenter are set up in onCreate, so setStatusView, called by
        // subclasses in onViewCreated, finds the delegate ready.
        delegate = new MvpViewDelegate(getActivity());
        delegate.resumePresenter();

        // 统一初始化 Presenter（由 MvpViewDelegate 执行生命周期绑定）
        initPresenter();

    }

    /**
     * 设置状态视图回调监听
     * <p>
     * 子类可在 onViewCreated 中调用此方法。
     * 注意：BaseMvpFragment 不持有 Layout，需由子类传入 StatusView 进行委托。
     * </p>
     */
    protected void setStatusView(LoadStatusView statusView, LoadStatusView.Callback callback) {
        // When called before onCreate, the view is dropped because the delegate is still null.
        if (delegate != null) {
            delegate.setStatusView(statusView, callback);
        }
    }

    @Override
    public void onDestroy() {
        // The delegate is null only if onCreate did not run. The presenter gets destroy before the
        // framework's own teardown.
        if (delegate != null) {
            delegate.destroyPresenter();
        }
        super.onDestroy();
    }

    public void initPresenter() {
        // 自动绑定 Presenter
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
        // UI calls made before onCreate are dropped, since the delegate is still null.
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

    public void showStatusMessage(String msg) {
        // Shows the status view with free text. This does nothing until setStatusView has supplied
        // a view.
        if (delegate != null) delegate.showStatusMessage(msg);
    }

    public void hideStatusView() {
        if (delegate != null) delegate.hideStatusView();
    }

    @Override
    public void showNetworkError() {
        if (delegate != null) delegate.showNetworkError();
    }

    @Override
    public void onResume() {
        // Start and end both use getPageName, so it should return the same name in onResume and
        // onPause.
        super.onResume();
        // 自动记录页面展现
        PageTracker.getInstance().recordPageStart(getPageName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 自动记录页面隐藏
        PageTracker.getInstance().recordPageEnd(getPageName());
    }

    /**
     * 获取页面名称 (用于埋点)
     */
    public abstract String getPageName();
}
