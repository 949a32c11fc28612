/*
 * Registers a broadcast receiver, passing flags only on Android 13 (API 33) and later.
 */
package com.meta.android.mpg.mix.util3;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    @SuppressLint("WrongConstant")
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Below API 33 the flags argument is ignored and the plain two-argument overload is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LogUtils.i("BroadcastReceiverCompat target>= 33");
            context.registerReceiver(receiver, filter, flags);
        } else {
            LogUtils.i("BroadcastReceiverCompat target< 33");
            context.registerReceiver(receiver, filter);
        }
    }
}
