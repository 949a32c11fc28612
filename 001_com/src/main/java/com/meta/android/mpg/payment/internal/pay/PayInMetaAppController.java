/*
 * Passes an in-game payment to a host app through broadcasts. register listens for the package's
 * _META_PAY_NOTIFY action, and pay stores the callback and broadcasts the order as _META_PAY_INIT.
 * onReceive turns the host's notification into a PayCallback.onPay call that carries a one-shot
 * OncePayParams; the game then fills those params, which are forwarded as _META_PAY_FILL, or a
 * 3-second timer reports a timeout. Callback, order and price state lives in singleton fields
 * shared by every step, so pay must run before onReceive, and payBack maps a final outcome to a
 * result.
 */
package com.meta.android.mpg.payment.internal.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.common.util.IntentExtras;
import com.meta.android.mpg.mix.util3.ReceiverCompat;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.payment.callback.PayCallback;
import com.meta.android.mpg.payment.callback.PayParams;
import com.meta.android.mpg.payment.constants.MetaPayResult;
import com.meta.android.mpg.feature.impl.pay.PayEventReporter;

import java.util.HashMap;
import java.util.Map;

public final class PayInMetaAppController extends BroadcastReceiver {

  private static class InstanceHolder {

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    @SuppressLint("StaticFieldLeak")
    private static final PayInMetaAppController instance = new PayInMetaAppController();
  }

  public static PayInMetaAppController getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Runs on the main looper, so the delayed timeout check runs on the main thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());

  /**
   * Keeps register from adding the receiver more than once; nothing in this class sets it back to
   * false.
   */
  private boolean registered;
  private IntentFilter payFilter;

  /**
   * Set from the "o" entry in fill and read by the success, fail and timeout event reports.
   */
  private String orderNo;
  private String payType;
  /**
   * price, payType and voucher are overwritten from the extras on each onReceive and reused by
   * every later event report.
   */
  private String price;
  private String voucher;

  private PayCallback callback;

  private PayInMetaAppController() {
  }

  /**
   * Built lazily because it needs the package name from AppInfo; for package com.example.game the
   * action is com.example.game_META_PAY_NOTIFY.
   */
  private IntentFilter getPayFilter() {
    if (payFilter == null) {
      payFilter = new IntentFilter(
          AppInfo.getInstance().getPackageName() + "_META_PAY_NOTIFY");
    }
    return payFilter;
  }

  private void onPaySuccess() {
    dispatchResult(MetaPayResult.CODE_PAY_SUCCESS, MetaPayResult.MSG_PAY_SUCCESS);
    PayEventReporter.reportPaySuccess(payType, orderNo, price, voucher);
    // Cleared after reporting so no later result reaches this payment's callback; the next pay
    // stores a new one.
    callback = null;
  }

  /**
   * cancel picks CODE_PAY_CANCEL (10) over CODE_PAY_FAIL (8); either code is dispatched, reported
   * with its message, and then the callback is cleared.
   */
  private void failPay(boolean cancel) {
    final int code;
    final String msg;
    if (cancel) {
      code = MetaPayResult.CODE_PAY_CANCEL;
      msg = MetaPayResult.MSG_PAY_CANCEL;
    } else {
      code = MetaPayResult.CODE_PAY_FAIL;
      msg = MetaPayResult.MSG_PAY_FAIL;
    }
    dispatchResult(code, msg);
    PayEventReporter.reportPayFail(payType, orderNo, price, voucher, code, msg);
    callback = null;
  }

  private void dispatchResult(int code, String msg) {
    // Reads the field once into a local, so the null check and the call use the same reference.
    PayCallback c;
    if ((c = callback) != null) {
      c.payResult(code, msg);
    }
  }

  public void register(Activity activity) {
    Logger.print("PayInvoke prepare");
    if (!registered) {

      // Prefers the context held by AppInfo; the activity's application context is only the
      // fallback, and activity must be non-null in that case.
      if (AppInfo.getInstance().getContext() != null) {
        ReceiverCompat.registerReceiver(AppInfo.getInstance().getContext(), this, getPayFilter(), Context.RECEIVER_EXPORTED);
      } else {

        final Context ctx = activity.getApplicationContext();
        ReceiverCompat.registerReceiver(ctx, this, getPayFilter(), Context.RECEIVER_EXPORTED);
      }
      registered = true;
    }
  }

  public void pay(Activity activity, String productName, String productCode, int productCount,
      int price, PayCallback callback) {
    Logger.print("PayInvoke pay", productName, productCode, productCount, price, callback);
    // With a null activity nothing happens: no callback is stored, so no result is ever dispatched
    // for this call.
    if (activity != null) {
      this.callback = callback;

      final Intent metaApp = new Intent(activity.getPackageName() + "_META_PAY_INIT");
      metaApp.putExtra("extra_name", productName);
      metaApp.putExtra("extra_code", productCode);
      // Count and price are sent as decimal strings, the same form onReceive parses back with
      // Integer.valueOf.
      metaApp.putExtra("extra_count", String.valueOf(productCount));
      metaApp.putExtra("extra_price", String.valueOf(price));

      activity.sendBroadcast(metaApp);
    }
  }

  /**
   * success takes priority over cancel; when success is false, cancel picks between the cancel and
   * fail results, and error is only logged.
   */
  public void payBack(boolean success, boolean cancel, String error) {

    Logger.log("PayInvoke", "payBack", success, cancel, error);
    if (success) {
      onPaySuccess();
    } else {
      failPay(cancel);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    // Missing extras become empty strings, except price, which defaults to "0". An empty count or
    // type makes Integer.valueOf throw NumberFormatException, for example count "" fails, and the
    // catch below turns that into CODE_PAY_FAIL.
    String name = IntentExtras.getString(intent, "extra_name", "");
    String code = IntentExtras.getString(intent, "extra_code", "");
    String count = IntentExtras.getString(intent, "extra_count", "");
    price = IntentExtras.getString(intent, "extra_price", "0");
    payType = IntentExtras.getString(intent, "extra_type", "");
    voucher = IntentExtras.getString(intent, "extra_voucher", "");

    final OncePayParams params = new OncePayParams();
    try {
      if (params.isDone()) {
        final Runnable runnable = new Runnable() {
          @Override
          public void run() {
            params.timeout();
          }
        };
        handler.removeCallbacks(runnable);
        handler.removeCallbacksAndMessages(null);
        params.reset();
      }

      // The callback must already be set by pay; a null callback throws here and ends in the
      // catch, where nothing can be dispatched.
      callback.onPay(name, code, Integer.valueOf(count), Integer.valueOf(price),
          Integer.valueOf(payType), voucher, params);

      // Report a timeout unless the params get filled within 3 seconds
      final Runnable runnable = new Runnable() {
        @Override
        public void run() {
          params.timeout();
        }
      };
      // Posted after onPay returns, so a fill made inside onPay sets done first and the timer then
      // does nothing. Otherwise, after 3000 ms, timeout sends CODE_PAY_TIMEOUT (9).
      handler.postDelayed(runnable, 3000);

    } catch (Throwable e) {
      // Any throwable from parsing or from onPay is logged and sent to the current callback as
      // CODE_PAY_FAIL.
      Logger.log("PayInvoke", "onReceive err", e.getMessage());
      final PayCallback c;
      if ((c = callback) != null) {
        c.payResult(MetaPayResult.CODE_PAY_FAIL, MetaPayResult.MSG_PAY_FAIL);
      }
    }
  }

  /**
   * One-shot PayParams handed to onPay: whichever of fill or timeout runs first sets done and
   * wins. timedOut also blocks any fill after a timeout, even after reset.
   */
  private class OncePayParams implements PayParams {

    private boolean done;
    private boolean timedOut;

    @Override
    public void fill(Map<String, String> param) {

      Logger.log("PayInvoke", "call fill", param, done);
      if (done || timedOut) {

        return;
      }
      done = true;

      Logger.log("PayInvoke", "do fill", param);

      // The order number and the type, amount and v entries are reported before the size check, so
      // an empty map is still reported, with null values.
      orderNo = param.get("o");
      PayEventReporter
          .reportPay(param.get("type"), orderNo, param.get("amount"), param.get("v"));
      // An empty map counts as an order that could not be created and is sent to the callback as
      // CODE_PAY_FAIL.
      if (param.size() == 0) {
        if (callback != null) {
          callback.payResult(MetaPayResult.CODE_PAY_FAIL, MetaPayResult.MSG_PAY_FAIL);
        }
        reset();
        return;
      }

      final Context ctx = AppInfo.getInstance().getContext();
      if (ctx != null) {

        final Intent metaApp = new Intent(
            AppInfo.getInstance().getPackageName() + "_META_PAY_FILL");
        // The cast needs param to be a HashMap so it can be stored as a Serializable extra; any
        // other Map implementation throws ClassCastException here.
        metaApp.putExtra("extra_map", (HashMap<String, String>) param);
        ctx.sendBroadcast(metaApp);
      } else {

        if (callback != null) {
          callback.payResult(MetaPayResult.CODE_PAY_FAIL, MetaPayResult.MSG_PAY_FAIL);
        }
        reset();
      }
    }

    @Override
    public void timeout() {

      Logger.log("PayInvoke", "call timeout", done);
      // A completed fill has set done, so a timer that fires afterwards returns here.
      if (done) {

        return;
      }
      done = true;
      timedOut = true;

      Logger.log("PayInvoke", "do timeout");

      if (callback != null) {
        callback.payResult(MetaPayResult.CODE_PAY_TIMEOUT, MetaPayResult.MSG_PAY_TIMEOUT);
        PayEventReporter
            .reportPayFail(payType, orderNo, price, voucher, MetaPayResult.CODE_PAY_TIMEOUT,
                MetaPayResult.MSG_PAY_TIMEOUT);
      }
      reset();
    }

    /**
     * Only clears done; timedOut stays set, so params that have timed out never accept a fill.
     */
    void reset() {

      Logger.log("PayInvoke", "reset");
      done = false;
    }

    boolean isDone() {
      return done;
    }
  }
}
