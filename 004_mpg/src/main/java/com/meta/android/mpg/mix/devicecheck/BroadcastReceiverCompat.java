/*
 * Registers a broadcast receiver, passing the caller's flags only on Android 13 (API 33) and
 * later, where the three-argument registerReceiver overload is used. On earlier versions the flags
 * are ignored and the two-argument form is called, and each branch logs which path it took.
 */
package com.meta.android.mpg.mix.devicecheck;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class BroadcastReceiverCompat {

    @SuppressLint("WrongConstant")
    public static void register(Context context, BroadcastReceiver receiver,
                         IntentFilter filter, int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 (API 33)
            LogHelper.info(new Object[]{"BroadcastReceiverCompat target>= 33"});
            context.registerReceiver(receiver, filter, flags);
        } else {
            LogHelper.info(new Object[]{"BroadcastReceiverCompat target< 33"});
            context.registerReceiver(receiver, filter);
        }
    }
}
