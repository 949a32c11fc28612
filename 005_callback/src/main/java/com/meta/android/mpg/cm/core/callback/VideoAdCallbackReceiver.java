/*
 * Maps video ad broadcasts on a package-based action to a rewarded-video listener. One
 * holder-created instance is registered with a Context and given a listener through setCallback;
 * onReceive then turns each integer event code into show, skip, failure, reward, close or click
 * calls. Failure and close are terminal: they clear the listener, so later events are only logged
 * until a new listener is set.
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

final class VideoAdCallbackReceiver extends BroadcastReceiver {

  /**
   * Holds the video listener type, which adds skip, reward and a close variant with a flag; null
   * outside an active show.
   */
  private IAdCallback.IVideoIAdCallback callback;

  private VideoAdCallbackReceiver() {}

  public static VideoAdCallbackReceiver getInstance() {
    return VideoHolder.instance;
  }

  private void clearCallback() {
    this.callback = null;
  }

  private IntentFilter buildFilter(String packageName) {
    // For package pkg this gives pkg.mpg.cm.callback, which differs in form from the banner and
    // interstitial actions.
    String action = String.format("%s.mpg.cm.callback", packageName);
    return new IntentFilter(action);
  }

  @Override public void onReceive(Context context, Intent intent) {
    // A missing event extra reads as 0, which has no case and is silently ignored.
    int event = intent.getIntExtra("callback_event", 0);
    switch (event) {
      case 1:
        LoggerProvider.getLogger().log("VideoAdCallbackReceiver",
            new Object[] { "onShow" });
        if (this.callback != null) {
          this.callback.onAdShow();
        }
        break;

      case 2:
        LoggerProvider.getLogger().log("VideoAdCallbackReceiver",
            new Object[] { "onAdClickSkip" });
        if (this.callback != null) {
          this.callback.onAdClickSkip();
        }
        break;

      case 3:
        String errorMessage = intent.getStringExtra("callback_extra");
        LoggerProvider.getLogger().log("VideoAdCallbackReceiver",
            new Object[] { String.format("onShowFail %1s", errorMessage) });
        if (this.callback != null) {
          this.callback.onAdShowFailed(30008, errorMessage);
        }
        // Clearing after the failure makes this a one-shot listener; a retry must call setCallback
        // again.
        clearCallback();
        break;

      case 4:
        LoggerProvider.getLogger().log("VideoAdCallbackReceiver",
            new Object[] { "onAdReward" });
        if (this.callback != null) {
          this.callback.onAdReward();
        }
        break;
      // callback_extra 以字符串形式携带 boolean 值，这里需要转为boolean
      case 5:
        LoggerProvider.getLogger().log("VideoAdCallbackReceiver",
            new Object[] { "onAdClose" });
        if (this.callback != null) {
          String skipped = intent.getStringExtra("callback_extra");
          // Only the exact lowercase string true yields true; TRUE, any other text, null or an
          // absent extra all yield false.
          this.callback.onAdClose(Boolean.valueOf("true".equals(skipped)));
          // Both close overloads fire, the flagged one first, and both complete before the
          // listener is cleared.
          this.callback.onAdClose();
        }
        clearCallback();
        break;

      case 6:
        LoggerProvider.getLogger().log("VideoAdCallbackReceiver",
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

  /**
   * Replaces any earlier listener without notifying it, so only the newest one receives events.
   */
  void setCallback(IAdCallback.IVideoIAdCallback callback) {
    this.callback = callback;
  }

  private static class VideoHolder {
    @SuppressLint("StaticFieldLeak")
    private static final VideoAdCallbackReceiver instance = new VideoAdCallbackReceiver();
  }
}
