/*
 * Handles the pay panel's close button by tracking the click and opening PayCancelDialog at the
 * panel's height, whose nested listener tracks the confirmation and calls PayDialog.onPayCancel.
 */
package com.meta.android.mpg.mix.order;

import android.view.View;

import com.meta.android.mpg.mix.click.SafeClickListener;
import com.meta.android.mpg.mix.payment.EventTracker;

/**
 * The close button never cancels directly. Only confirming in PayCancelDialog leads to
 * onPayCancel.
 */
class CloseClickListener extends SafeClickListener {

  final PayDialog dialog;

  CloseClickListener(PayDialog dialog) {
    this.dialog = dialog;
  }

  class ConfirmCancelListener implements PayCancelDialog.CancelListener {

    @Override public void onCancel() {
      EventTracker.trackClick("确认取消支付");
      dialog.onPayCancel();
    }
  }

  @Override public void onSafeClick(View v) {
    EventTracker.trackClick("关闭按钮");
    // With no attached activity there is no fragment manager for the confirm dialog, so only the
    // click is tracked.
    if (dialog.getActivity() == null) {
      return;
    }
    PayCancelDialog.show(dialog.getActivity().getFragmentManager(),
        dialog.panelHeight, new ConfirmCancelListener());
  }
}
