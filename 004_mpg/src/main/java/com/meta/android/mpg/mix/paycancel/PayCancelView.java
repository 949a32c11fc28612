package com.meta.android.mpg.mix.paycancel;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.coupon.Coupon;

public interface PayCancelView extends MvpView {
    /**
     * 显示加载
     */
    void showLoading();

    /**
     * 隐藏加载
     */
    void hideLoading();

    /**
     * 充值成功
     */
    void onPaySuccess();

    /**
     * 充值失败
     *
     * @param errorCode
     * @param errorMessage
     */
    void onPayFailed(int errorCode, String errorMessage);

    /**
     * 显示支付类型通道
     *
     * @param channel 当前渠道
     */
    void showChannel(Coupon channel);

    /**
     * 虚拟币余额不足
     */
    void showBalanceInsufficient();

    /**
     * 虚拟币余额足够
     */
    void showLimitedTip();

    /**
     * 显示支付错误
     *
     * @param errorCode
     * @param errorMessage
     */
    void showPayError(int errorCode, String errorMessage);


    /**
     * 支付信息初始化完成
     */
    void onAccountRefreshed();

    /**
     * 支付中断
     * @param payType
     */
    void onPayInterrupted(int payType);

    /**
     * Toast
     *
     * @param message
     */
    void showToast(String message);

    /**
     * 支付结束
     */
    void onPayFinished();

    void finishPay();
}
