package com.meta.android.mpg.account.internal.ui.dialog;

/**
 * <li>实名制弹窗结果回调</li>
 * dialogType: 弹窗类型（11 未登录，4 实名提示，1 防沉迷，2 充值限制，3 退出确认）；
 * buttonPos: 1 左侧/取消，2 右侧/确认；reason: 弹窗原因。
 */
public interface RealNameListener {

    void onResult(int dialogType, int buttonPos, int reason);
}
