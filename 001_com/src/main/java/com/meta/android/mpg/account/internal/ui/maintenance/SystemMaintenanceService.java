/*
 * A started service that acts as a one-shot timer for the next maintenance check. start sends the
 * delay as the "time" extra. onStartCommand replaces any pending message 1200 with one delayed by
 * that amount and marks the manager as maintaining. When the message fires, it runs
 * checkMaintenance(true), and MaintainCallback may later stop the service. onDestroy cancels the
 * pending message and clears the flag.
 */
package com.meta.android.mpg.account.internal.ui.maintenance;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;

public class SystemMaintenanceService extends Service {
    private static final String TAG = SystemMaintenanceService.class.getSimpleName();

    /**
     * Message 1200 is the only message this handler acts on, and it triggers a status check with
     * retries enabled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1200) {
                Logger.log(new Object[]{"MESSAGE_NEXT_HOUR_TIME"});
                MaintenanceManager.getInstance().checkMaintenance(true);
            }
        }
    };

    public static void start(long delayMs) {
        // Without an Application there is no context to build the intent from, so the request is
        // only logged.
        if (AppInfo.getInstance().getApplication() != null) {
            Logger.log(new Object[]{TAG, "startThis", delayMs});
            Intent intent = new Intent(AppInfo.getInstance().getApplication(), SystemMaintenanceService.class);
            Bundle bundle = new Bundle();
            bundle.putLong("time", delayMs);
            intent.putExtras(bundle);
            AppInfo.getInstance().getApplication().startService(intent);
        } else {
            Logger.log(new Object[]{TAG, "startThis", delayMs, "Application==null"});
        }
    }

    public static void stop() {
        if (AppInfo.getInstance().getApplication() != null) {
            AppInfo.getInstance().getApplication().stopService(
                    new Intent(AppInfo.getInstance().getApplication(), SystemMaintenanceService.class));
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(new Object[]{TAG, "onCreate"});
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(new Object[]{TAG, "onStartCommand", startId});
        // A null intent or missing extras schedules nothing and leaves the maintaining flag
        // unchanged.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                MaintenanceManager.getInstance().setMaintaining(true);
                // Removing first keeps at most one pending check, so a later start resets the
                // timer. For example, start(60000) followed by start(900000) leaves only the
                // 900000 ms delay.
                handler.removeMessages(1200);
                // If the "time" key is absent, Bundle.getLong returns 0 and the check is posted
                // for immediate delivery.
                handler.sendEmptyMessageDelayed(1200, bundle.getLong("time"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(new Object[]{TAG, "onDestroy"});
        // Cancels the pending check so that a stopped service triggers no further status request.
        handler.removeMessages(1200);
        MaintenanceManager.getInstance().setMaintaining(false);
    }
}
