/*
 * Sets up the three ad-event receivers and gives each one its listener. registerReceivers needs a
 * Context before any event can arrive, while a listener can be set at any time and only affects
 * broadcasts received after it is stored.
 */
package com.meta.android.mpg.cm.core.callback;

import android.content.Context;

import com.meta.android.mpg.cm.api.IAdCallback;

public final class AdCallbacks {

  public static void registerReceivers(Context context) {
    VideoAdCallbackReceiver.getInstance().register(context);
    InterstitialAdCallbackReceiver.getInstance().register(context);
    BannerAdCallbackReceiver.getInstance().register(context);
  }

  public static void setVideoCallback(IAdCallback.IVideoIAdCallback callback) {
    VideoAdCallbackReceiver.getInstance().setCallback(callback);
  }

  public static void setInterstitialCallback(IAdCallback callback) {
    InterstitialAdCallbackReceiver.getInstance().setCallback(callback);
  }

  public static void setBannerCallback(IAdCallback callback) {
    BannerAdCallbackReceiver.getInstance().setCallback(callback);
  }
}
