/*
 * Listens for a real-name notification broadcast named after the host package, and accepts it only
 * when it carries the logged-in user's id and a positive age. register creates a receiver and
 * registers it as exported. On the first accepted broadcast, onReceive tells the listener,
 * re-posts the data through RealNameNotifier and unregisters itself. unregister lets owners remove
 * it earlier and tolerates a receiver that is already gone.
 */
package com.meta.android.mpg.account.internal.feature.realname;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meta.android.mpg.mix.user.AccountManager;
import com.meta.android.mpg.mix.util3.LogUtils;
import com.meta.android.mpg.mix.util3.ReceiverCompat;
import com.meta.android.mpg.common.util.StringUtils;

public class RealNameReceiver extends BroadcastReceiver {

  private final Listener listener;

  /**
   * Create an instance and register the new instance with the system broadcast manager
   * */
  @SuppressLint({"UnspecifiedRegisterReceiverFlag", "WrongConstant"})
  public static RealNameReceiver register(Context context, Listener listener) {
    String action = context.getPackageName() + "_META_REAL_NAME_NOTIFY";
    RealNameReceiver receiver = new RealNameReceiver(listener);
    // Registered as exported so that broadcasts sent from outside this app can reach it.
    ReceiverCompat.registerReceiver(context, receiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
    return receiver;
  }

  /**
   * Unregisters a receiver that register returned, if any. It may already have unregistered itself
   * after the broadcast it waits for.
   */
  public static void unregister(Context context, RealNameReceiver receiver) {
    if (receiver == null) {
      return;
    }
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
    // which is the case after onReceive has removed itself.
    try {
      context.unregisterReceiver(receiver);
    } catch (IllegalArgumentException e) {
      // already unregistered
    }
  }

  public RealNameReceiver(Listener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    LogUtils.i("realname receiver===="+intent);
    if (intent == null) {
      return;
    }
    String uuid = intent.getStringExtra("uid");
    // A missing age reads as 0, which fails the age > 0 check below.
    int age = intent.getIntExtra("age", 0);
    String accountUid = AccountManager.getInstance().getUuid();

    // A broadcast for another user, with no id or without a positive age is ignored and keeps the
    // receiver registered.
    if (!StringUtils.isEmpty(uuid) && uuid.equals(accountUid) && age > 0) {
      if (listener != null) {
        listener.onReceive(uuid, age);
      }
      RealNameNotifier.postRealNameVerified(uuid, age);
      context.unregisterReceiver(this);
    }
  }

  public interface Listener {
    void onReceive(String uuid, int age);
  }
}
