package com.meta.android.mpg.foundation.mvp;

/**
 * Implemented by the screen bases and by MvpDelegate, to which they forward. PresenterImpl calls
 * it only while it still holds a view.
 */
public interface MvpView {
    /**
     * 展示加载状态
     */
    void showLoadView();

    /**
     * 隐藏加载状态
     */
    void hideLoadView();

    /**
     * 展示加载框
     *
     * @param message 消息
     */
    void showLoadingDialog(String message);

    /**
     * 关闭加载框
     */
    void dismissLoadingDialog();

    /**
     * toast提示
     *
     * @param msg 消息
     */
    void showToast(String msg);

    /**
     * 加载失败
     *
     * @param msg 消息
     */
    void showErrorStatus(String msg);

    /**
     * 网络加载失败
     */
    void showNetworkErrorStatus();
}
