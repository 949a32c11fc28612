package com.meta.android.mpg.cm.api;

/**
 * The game's ad listener. The callback receivers forward the host app's ad events to it.
 */
public interface IAdCallback {

  void onAdShow();

  void onAdShowFailed(int code, String message);

  void onAdClose();

  void onAdClick();

  /**
   * The rewarded-video listener: also told about skip clicks, the reward and whether the close
   * came from a skip.
   */
  interface IVideoIAdCallback extends IAdCallback {

    void onAdClickSkip();

    void onAdReward();

    void onAdClose(Boolean skipped);
  }
}
