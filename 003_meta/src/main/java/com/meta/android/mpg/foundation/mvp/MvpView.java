package com.meta.android.mpg.foundation.mvp;

/**
 * View 基类接口
 * 定义了所有 UI 界面（Activity、Fragment、Dialog）共有的行为
 * Presenter 通过持有此接口引用来回调 UI 进行更新
 */
public interface MvpView {

    // --- 加载状态管理 ---
    
    /** 显示加载视图 */
    void showLoadView();
    
    /** 隐藏加载视图 */
    void hideLoadView();
    
    // --- 弹窗管理 ---
    
    /** 显示加载对话框 */
    void showLoadingDialog(String msg);
    
    /** 隐藏加载对话框 */
    void dismissLoadingDialog();
    
    // --- 消息提示 ---
    
    /** 显示 Toast 消息 */
    void showToast(String msg);

    // --- 异常状态视图 (统一入口) ---

    /**
     * 显示错误视图
     * 业务报错时调用此方法
     */
    void showErrorView(String msg);

    /**
     * 显示网络异常视图
     * 网络请求失败时直接调用此方法
     */
    void showNetworkError();
}
