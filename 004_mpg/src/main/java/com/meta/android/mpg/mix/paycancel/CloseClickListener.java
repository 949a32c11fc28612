/*
 * Handles taps on the payment panel's close button. It records the click and opens a
 * cancel-confirmation dialog sized by the panel's contentHeight. It cancels the payment through
 * cancelPay only after the user confirms.
 */
package com.meta.android.mpg.mix.paycancel;

import android.view.View;

import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.payment.EventTracker;

class CloseClickListener extends SafeClickListener {

    final PayPanelView page;

    CloseClickListener(PayPanelView page) {
        this.page = page;
    }

    @Override
    public void onSafeClick(View v) {
        EventTracker.trackClick("关闭按钮");
        // Without an activity the tap is only tracked and no dialog opens.
        if (page.getActivity() != null) {
            PayCancelDialog.show(page.getActivity().getFragmentManager(), page.contentHeight, new PayCancelDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    EventTracker.trackClick("确认取消支付");
                    page.cancelPay();
                }
            });
        }
    }

}
