package com.meta.android.mpg.mix.paycancel;

import android.view.View;

import com.meta.android.mpg.mix.listener.ClickListener;
import com.meta.android.mpg.mix.report.PayReporter;

/**
 * A close tap asks for confirmation first; cancelPay runs only on confirm, so dismissing the
 * prompt keeps the payment going.
 */
class CloseClickListener extends ClickListener {

    final PayPanelView page;

    CloseClickListener(PayPanelView page) {
        this.page = page;
    }

    @Override
    public void onViewClick(View v) {
        PayReporter.report("关闭按钮");
        if (page.getActivity() != null) {
            BasePayDialog.showConfirm(page.activity.getFragmentManager(), page.contentHeight, new BasePayDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    PayReporter.report("确认取消支付");
                    page.cancelPay();
                }
            });
        }
    }

}
