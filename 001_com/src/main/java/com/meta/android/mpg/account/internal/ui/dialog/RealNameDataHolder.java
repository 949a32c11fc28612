/*
 * Process-wide singleton that keeps one RealNameListener and forwards dialog results to it; the
 * two bean fields are exposed here only through getters.
 */
package com.meta.android.mpg.account.internal.ui.dialog;

import com.meta.android.mpg.account.bean.RealNameBean;

/**
 * <li>实名制数据管理</li>
 */
final class RealNameDataHolder {

    private RealNameBean.PlayGameBean playGameBean;
    private RealNameBean.RechargeBean rechargeBean;

    private RealNameListener listener;

    private RealNameDataHolder() {
    }

    public static RealNameDataHolder getInstance() {
        return RealNameDataHolder.InstanceHolder.INSTANCE;
    }

    public RealNameBean.PlayGameBean getPlayGameBean() {
        return playGameBean;
    }

    public RealNameBean.RechargeBean getRechargeBean() {
        return rechargeBean;
    }

    public void setListener(RealNameListener listener) {
        this.listener = listener;
    }

    /**
     * <p>实名制弹窗结果回调</p>
     */
    public void onResult(int code, int type, int result) {
        // Results are dropped silently when no listener is set, and a later setListener replaces
        // the earlier listener rather than adding a second one.
        if (listener != null) {
            listener.onResult(code, type, result);
        }
    }

    /*单例持有者*/
    private static class InstanceHolder {
        /**
         * Holder idiom: the instance is created when InstanceHolder is first loaded, and JVM class
         * initialization makes that thread-safe without locking.
         */
        private static final RealNameDataHolder INSTANCE = new RealNameDataHolder();
    }
}
