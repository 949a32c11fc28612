/*
 * Relays a payment between this app and a host process through broadcasts. pay sends the order out
 * as a "_META_PAY_INIT" broadcast. The receiver set up by register then handles two actions. A
 * notify broadcast makes the PayCallback request payment and sends the filled order map back as
 * "_META_PAY_FILL". A finish broadcast is parsed into a result. Results reach the PayCallback
 * through finishSuccess, finishFailure or a 5-second fill timeout, while a failure with a visible
 * activity shows a retry dialog instead. All state sits in one shared singleton, so each pay call
 * replaces the callback, order and price of the one before.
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

import com.meta.android.mpg.mix.devicecheck.BroadcastReceiverCompat;
import com.meta.android.mpg.mix.devicecheck.ContextHolder;
import com.meta.android.mpg.mix.devicecheck.Environment2;
import com.meta.android.mpg.mix.devicecheck.ErrorDialog;
import com.meta.android.mpg.mix.devicecheck.IntentExtras;
import com.meta.android.mpg.mix.devicecheck.LogHelper;
import com.meta.android.mpg.mix.devicecheck.MainHandler;
import com.meta.android.mpg.mix.devicecheck.StringCodec;
import com.meta.android.mpg.mix.devicecheck.StringUtils;
import com.meta.android.mpg.mix.host.HostApp;
import com.meta.android.mpg.mix.lifecycle.ActivityTracker;
import com.meta.android.mpg.mix.paycallback.PayCallback;
import com.meta.android.mpg.mix.paycallback.PayFillListener;
import com.meta.android.mpg.mix.paychannel.PayChannelUtils;
import com.meta.android.mpg.mix.paychannel.PayOrderInfo;
import com.meta.android.mpg.mix.paychannel.PayResult;
import com.meta.android.mpg.mix.report.PayReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过广播与宿主进程交换支付请求与支付结果
 */
public final class InMetaAppPayController extends BroadcastReceiver {
  /**
   * Tag for debugWithTag calls, produced by StringCodec.decode when the class is initialized.
   */
  private static final String logTag = StringCodec.decode("UGF5SW52b2tl");

  /**
   * Built once by buildIntentFilter and reused by later register calls.
   */
  private IntentFilter intentFilter;
  private PayCallback payCallback;
  /**
   * Both action names start empty and are filled on first read by their getters, which append a
   * fixed suffix to the host package name.
   */
  private String payNotifyAction = "";
  private String payFinishAction = "";
  /**
   * Set after the first successful register call, so later calls skip registration.
   */
  private boolean registered;
  /**
   * Order from the latest pay call; finishSuccess and finishFailure clear it, which also stops the
   * retry dialog branch from being taken.
   */
  private PayOrderInfo payOrder;
  /**
   * orderId comes from the fill map; price from pay or the notify broadcast; payType and voucher
   * from the notify broadcast. All four feed PayReporter, and only voucher starts as an empty
   * string rather than null.
   */
  private String orderId, price, payType, voucher = "";
  /**
   * Main-looper handler that runs the 5-second fill timeout armed in handlePayInit.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Matches the notify and finish actions that onReceive dispatches on, so both must be added
   * before registration.
   */
  private IntentFilter buildIntentFilter() {
    if (null == intentFilter) {
      intentFilter = new IntentFilter();
      intentFilter.addAction(getPayNotifyAction());
      intentFilter.addAction(getPayFinishAction());
    }
    return intentFilter;
  }

  /**
   * Example: host package "a.b" gives the action "a.b_META_PAY_NOTIFY".
   */
  private String getPayNotifyAction() {
    if (StringUtils.isEmpty(payNotifyAction)) {
      payNotifyAction = HostApp.get().getPackageName() + "_META_PAY_NOTIFY";
    }
    return payNotifyAction;
  }

  private String getPayFinishAction() {
    if (StringUtils.isEmpty(payFinishAction)) {
      payFinishAction = HostApp.get().getPackageName() + "_META_PAY_FINISH_NOTIFY";
    }
    return payFinishAction;
  }

  /**
   * The holder class is initialized only on the first getInstance call, and the JVM initializes a
   * class once, so the single instance is created lazily and only once across threads.
   */
  private static class InstanceHolder {
    @SuppressLint("StaticFieldLeak")
    private static final InMetaAppPayController INSTANCE = new InMetaAppPayController();
  }

  private InMetaAppPayController() {
  }

  public static InMetaAppPayController getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * 注册支付通知广播，只注册一次
   */
  @SuppressLint("WrongConstant")
  public void register(Activity activity) {
    LogHelper.debug("PayInvoke prepare");
    if (!registered) {
      // Uses the holder's application context when present and otherwise the activity's
      // application context, so the receiver is not bound to one activity.
      Context currContext = ContextHolder.getAppContext() != null ? ContextHolder.getAppContext() : activity.getApplicationContext();
      BroadcastReceiverCompat.register(currContext, this, buildIntentFilter(), 2);
      registered = true;
    }
  }

  /**
   * Result codes given to PayCallback.onResult: 8 for failure and 10 for cancel, while success
   * sends 0 and the fill timeout sends 9.
   */
  private static final int FILL_TYPE_FAIL = 8;
  private static final int FILL_TYPE_CANCEL = 10;

  /**
   * Does nothing when activity is null. Otherwise it stores the callback, order and price that the
   * later broadcasts and reports read, then sends the order to the host.
   */
  public void pay(Activity activity, PayOrderInfo payOrder, PayCallback payCallback) {
    LogHelper.debug("PayInvoke pay", payOrder.getName(), payOrder.getCode(), payOrder.getCount(), price, payCallback);
    if (null != activity) {
      this.payCallback = payCallback;
      this.price = (String.valueOf(payOrder.getPrice()));
      this.payOrder = payOrder;

      Intent notifyIntent = new Intent(activity.getPackageName() + "_META_PAY_INIT");
      notifyIntent.putExtra("extra_name", payOrder.getName());
      notifyIntent.putExtra("extra_code", payOrder.getCode());
      // Count and price travel as strings, and handlePayInit later parses the echoed values back
      // with Integer.parseInt.
      notifyIntent.putExtra("extra_count", String.valueOf(payOrder.getCount()));
      notifyIntent.putExtra("extra_price", this.price);
      // 增加字段
      String jsonData = PayChannelUtils.toJson(payOrder, "MPG_PAY_SDK");
      // The JSON copy of the order is attached only when PayChannelUtils.toJson returns non-empty
      // text.
      if (!StringUtils.isEmpty(jsonData)) {
        notifyIntent.putExtra("extra_pay_json_data", jsonData);
      }
      activity.sendBroadcast(notifyIntent);
    }
  }

  /**
   * 处理支付结果
   *
   * @param result 是否支付成功
   * @param cancel 是否取消
   * @param msg    支付结果描述
   */
  public void payBack(boolean result, boolean cancel, String msg) {
    LogHelper.debugWithTag(logTag, "payBack", result, cancel, msg);
    if (result) { // 充值成功
      finishSuccess();
    } else {
      // A failed or canceled result shows the retry dialog only when the environment is not
      // restricted and a top activity, order and callback all exist. On that path the callback is
      // not notified, and retry calls pay again with the same activity, order and callback.
      Activity activity = ActivityTracker.getInstance().getTopActivity();
      if (!Environment2.isRestricted() && null != activity && null != payOrder && null != payCallback) {
        // 支付失败, 弹出报错弹窗, 点击重试则重新发起支付
        MainHandler.post(() -> ErrorDialog.show(null, () -> pay(activity, payOrder, payCallback)));
      } else {
        finishFailure(cancel, msg);
      }
    }
  }

  /**
   * Sends code 0 first, then clears the callback and order, so a later result for the same order
   * finds no callback to notify.
   */
  private void finishSuccess() {
    notifyPayCallback(0, "success");
    PayReporter.reportSuccess(payType, this.orderId, this.price, voucher, 0, 0, 0);
    this.payCallback = null;
    this.payOrder = null;
  }

  private void finishFailure(boolean cancel, String msg) {
    // Example: finishFailure(false, "") sends 8 with "pay fail", while finishFailure(true,
    // "declined") sends 10 with "pay cancel", because cancel overrides any message.
    int code = FILL_TYPE_FAIL;
    String message = StringUtils.isEmpty(msg) ? "pay fail" : msg;
    if (cancel) {
      code = FILL_TYPE_CANCEL;
      message = "pay cancel";
    }
    notifyPayCallback(code, message);
    PayReporter.reportFailure(payType, this.orderId, this.price, voucher, 0, code, message, 0, 0);
    this.payCallback = null;
    this.payOrder = null;
  }

  /**
   * Null-guarded because the callback is cleared after each final result and after construction it
   * starts null.
   */
  private void notifyPayCallback(int code, String message) {
    if (null != this.payCallback) {
      this.payCallback.onResult(code, message);
    }
  }

  /**
   * Follows payBack with cancel fixed to false. PayResult.parse reads the finish broadcast's JSON.
   * A failure either offers the retry dialog or ends with code 8 and the parsed message, which
   * becomes "pay fail" when empty.
   */
  private void handlePayResult(String payResult) {
    PayResult result = PayResult.parse(payResult);
    if (result.success) {
      finishSuccess();
    } else {
      Activity activity = ActivityTracker.getInstance().getTopActivity();
      if (!Environment2.isRestricted() && null != activity && null != payOrder && null != payCallback) {
        // 支付失败, 弹出报错弹窗, 点击重试则重新发起支付
        MainHandler.post(() -> ErrorDialog.show(null, () -> pay(activity, payOrder, payCallback)));
      } else {
        finishFailure(false, result.message);
      }
    }
  }

  /**
   * Reads the order fields with defaults: count "1", price "0", type "0" and voucher "". It keeps
   * price, type and voucher for reporting, then asks payCallback to request the payment with a
   * fresh PayFillCallback and arms the timeout.
   */
  private void handlePayInit(Intent intent) {
    String name = IntentExtras.getString(intent, "extra_name", "");
    String code = IntentExtras.getString(intent, "extra_code", "");
    String count = IntentExtras.getString(intent, "extra_count", "1");
    price = IntentExtras.getString(intent, "extra_price", "0");
    payType = IntentExtras.getString(intent, "extra_type", "0");
    voucher = IntentExtras.getString(intent, "extra_voucher", "");
    PayFillCallback callback = new PayFillCallback();
    try {
      if (callback.isDone()) {
        mainHandler.removeCallbacks(new Runnable() {
          @Override
          public void run() {
            callback.onTimeout();
          }
        });
        mainHandler.removeCallbacksAndMessages(null);
        callback.reset();
      }
      // A null payCallback, or count, price or type text that is not a plain integer, throws here
      // and jumps to the catch before the timeout is armed. For example, a price of "6.5" makes
      // Integer.parseInt throw.
      this.payCallback.requestPay(name, code, Integer.parseInt(count), Integer.parseInt(price), Integer.parseInt(payType), voucher, callback);
      // Whichever of the fill or this timeout runs first sets done, and the other then returns
      // early. The runnable stays queued after a fill.
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          callback.onTimeout();
        }
      }, 5000L);
    } catch (Exception e) {
      LogHelper.debugWithTag(logTag, "onReceive err", e.getMessage());
      // Sends code 8 only when a callback exists and reports nothing to PayReporter.
      if (null != this.payCallback) {
        this.payCallback.onResult(FILL_TYPE_FAIL, "pay fail");
      }
    }
  }

  /**
   * 用于去重，保证 fill 回调与超时只有一个被处理
   */
  private class PayFillCallback implements PayFillListener {
    /**
     * True once a fill or the timeout has been handled; reset clears it after a fill that cannot
     * be forwarded.
     */
    private boolean done;

    @Override
    public void onFill(Map<String, String> filledMap) {
      LogHelper.debugWithTag(logTag, "call fill", filledMap, done);
      if (done) {
        return;
      }
      done = true;
      LogHelper.debugWithTag(logTag, "do fill", filledMap);
      // 上报订单信息
      orderId = filledMap.get("o");
      // The order is reported before the empty check. orderId, read from key "o" just above, is
      // also used by the later success and failure reports.
      PayReporter.reportOrder(filledMap.get("type"), orderId, filledMap.get("amount"), filledMap.get("v"), 0);
      if (filledMap.isEmpty()) { // fill 传值是空的
        if (null != payCallback) {
          payCallback.onResult(FILL_TYPE_FAIL, "pay fail");
        }
        // Clearing done here lets a later fill or the still-queued timeout run again.
        reset();
      } else {
        Context topApp = ContextHolder.getAppContext();
        if (null != topApp) {
          // A non-empty map goes back to the host under this action. It is copied into a HashMap
          // because putExtra needs a Serializable value, and the Map interface is not
          // Serializable.
          Intent intent = new Intent(HostApp.get().getPackageName() + "_META_PAY_FILL");
          HashMap<String, String> payResult = new HashMap<>();
          payResult.putAll(filledMap);
          intent.putExtra("extra_map", payResult);
          topApp.sendBroadcast(intent);
        } else {
          // 无法获取 Context, 结果无法转发
          if (null != payCallback) {
            payCallback.onResult(FILL_TYPE_FAIL, "pay fail");
          }
          reset();
        }
      }
    }

    /**
     * Sends code 9 "pay timeout" and a PayReporter failure only when a callback exists. Unlike the
     * finish methods, it leaves the callback and order in place.
     */
    public void onTimeout() {
      LogHelper.debugWithTag(logTag, "call timeout", done);
      if (done) {
        return;
      }
      done = true;
      LogHelper.debugWithTag(logTag, "do timeout");

      if (null != payCallback) {
        payCallback.onResult(9, "pay timeout");
        PayReporter.reportFailure(payType, orderId, price, voucher, 0, 9, "pay timeout", 0, 0);
      }
    }

    void reset() {
      LogHelper.debugWithTag(logTag, "reset");
      done = false;
    }

    boolean isDone() {
      return done;
    }
  }

  /**
   * A null intent or action is ignored, as is any action other than the two registered ones.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    if ((intent == null) || (intent.getAction() == null)) {
      return;
    }
    String action = intent.getAction();
    if (action.equals(getPayNotifyAction())) { // 收到发起充值的通知
      handlePayInit(intent);
    } else if (action.equals(getPayFinishAction())) { // 收到对方进程的充值结果
      // A missing result extra becomes "{}", which still goes through PayResult.parse and
      // handlePayResult.
      String payResult = IntentExtras.getString(intent, "extra_pay_result", "{}");
      LogHelper.info(StringCodec.decode("5pSv5LuY57uT5p6c5Zue6LCD6YCa55+lPQ=="), payResult);
      handlePayResult(payResult);
    }
  }
}
