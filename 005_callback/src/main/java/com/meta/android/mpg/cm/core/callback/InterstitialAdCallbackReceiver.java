/*
 * Relays interstitial ad events, broadcast to an action derived from the app's package name, to
 * one stored listener. getInstance returns a holder-initialised singleton, register subscribes it
 * with a non-null Context, and setCallback stores the listener that onReceive calls for show,
 * failure, close and click codes. After a failure or a close the listener is cleared, so each new
 * interstitial needs setCallback again.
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

final class InterstitialAdCallbackReceiver extends BroadcastReceiver {

  /**
   * Set by setCallback and reset to null after a failure or close event; every dispatch branch
   * guards against null, so unmatched events are just logged.
   */
  private IAdCallback callback;

  private InterstitialAdCallbackReceiver() {}

  public static InterstitialAdCallbackReceiver getInstance() {
    return InterstitialHolder.instance;
  }

  private void clearCallback() {
    this.callback = null;
  }

  private IntentFilter buildFilter(String packageName) {
    // With package pkg the action is pkg.mpg.interstitial.callback, distinct from the banner and
    // video actions, so each receiver sees only its own events.
    String action = String.format("%s.mpg.interstitial.callback", packageName);
    return new IntentFilter(action);
  }

  @Override public void onReceive(Context context, Intent intent) {
    // Intents without callback_event read as 0, which, like the unused codes 2 and 4, matches no
    // case and is ignored.
    int event = intent.getIntExtra("callback_event", 0);
    switch (event) {
      case 1:
        LoggerProvider.getLogger().log("InterstitialAdCallbackReceiver",
            new Object[] { "onShow" });
        if (this.callback != null) {
          this.callback.onAdShow();
        }
        break;

      case 3:
        String errorMessage = intent.getStringExtra("callback_extra");
        LoggerProvider.getLogger().log("InterstitialAdCallbackReceiver",
            new Object[] { String.format("onShowFail %1s", errorMessage) });
        if (this.callback != null) {
          // The text from callback_extra is passed through unchanged and may be null, always
          // paired with the fixed code 30008; the log shows a null as the word null.
          this.callback.onAdShowFailed(30008, errorMessage);
        }
        clearCallback();
        break;

      case 5:
        LoggerProvider.getLogger().log("InterstitialAdCallbackReceiver",
            new Object[] { "onAdClose" });
        if (this.callback != null) {
          this.callback.onAdClose();
        }
        clearCallback();
        break;

      case 6:
        LoggerProvider.getLogger().log("InterstitialAdCallbackReceiver",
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

  private static class InterstitialHolder {
    @SuppressLint("StaticFieldLeak")
    private static final InterstitialAdCallbackReceiver instance =
        new InterstitialAdCallbackReceiver();
  }
}
