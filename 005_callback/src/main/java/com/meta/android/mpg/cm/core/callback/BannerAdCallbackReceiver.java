/*
 * Turns banner ad broadcasts sent to this app's package-scoped action into calls on one listener.
 * A single lazily created instance holds the listener: register subscribes it through a Context,
 * setCallback replaces the listener, and onReceive reads an integer event code and dispatches
 * show, failure, close or click. Failure and close drop the listener, so it must be set again
 * before the next banner.
 */
package com.meta.android.mpg.cm.core.callback;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.cm.common.log.LoggerProvider;
import com.meta.android.mpg.cm.api.IAdCallback;
import com.meta.android.mpg.mix.util3.ReceiverCompat;

final class BannerAdCallbackReceiver extends BroadcastReceiver {

  /**
   * Null until setCallback runs, and again after a failure or close event; each dispatch checks
   * it, so events that arrive then are only logged.
   */
  private IAdCallback callback;

  private BannerAdCallbackReceiver() {}

  public static BannerAdCallbackReceiver getInstance() {
    return BannerHolder.instance;
  }

  private void clearCallback() {
    this.callback = null;
  }

  private IntentFilter buildFilter(String packageName) {
    // For package pkg the action becomes pkg.mpg.banner.callback, so the filter matches broadcasts
    // for this app's own banner action.
    String action = String.format("%s.mpg.banner.callback", packageName);
    return new IntentFilter(action);
  }

  @Override public void onReceive(Context context, Intent intent) {
    // A missing extra yields 0, and codes 0, 2 and 4 have no case here, so such intents do
    // nothing.
    int event = intent.getIntExtra("callback_event", 0);
    switch (event) {
      case 1:
        LoggerProvider.getLogger().log("BannerAdCallbackReceiver",
            new Object[] { "onShow" });
        if (this.callback != null) {
          this.callback.onAdShow();
        }
        break;

      case 3:
        String errorMessage = intent.getStringExtra("callback_extra");
        LoggerProvider.getLogger().log("BannerAdCallbackReceiver",
            new Object[] { String.format("onShowFail %1s", errorMessage) });
        if (this.callback != null) {
          this.callback.onAdShowFailed(30008, errorMessage);
        }
        clearCallback();
        break;

      case 5:
        LoggerProvider.getLogger().log("BannerAdCallbackReceiver",
            new Object[] { "onAdClose" });
        if (this.callback != null) {
          this.callback.onAdClose();
        }
        clearCallback();
        break;

      case 6:
        LoggerProvider.getLogger().log("BannerAdCallbackReceiver",
            new Object[] { "onAdClick" });
        if (this.callback != null) {
          this.callback.onAdClick();
        }
        break;
    }
  }

  public void register(Context context) {
    if (context != null) {
      ReceiverCompat.registerReceiver(context, this, buildFilter(context.getPackageName()),
          Context.RECEIVER_EXPORTED);
    }
  }

  void setCallback(IAdCallback callback) {
    this.callback = callback;
  }

  private static class BannerHolder {
    @SuppressLint("StaticFieldLeak")
    private static final BannerAdCallbackReceiver instance = new BannerAdCallbackReceiver();
  }
}
