/*
 * Hands a screen capture grant to the recorder from inside a foreground service. The static start
 * packs the request code, result code and grant intent into extras and starts the service, using a
 * foreground start on Android 8 and later. onStartCommand first enters the foreground with a
 * low-importance notification, and only then passes the grant to
 * RecordFeatureHelper.dispatchCaptureResult. The static stop ends the service.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Foreground service that Android 10 and later require while a screen capture runs. It takes the
 * capture grant and hands it to the recorder once it is in the foreground.
 */
public class ScreenRecorderService extends Service {

    private static final String EXTRA_REQUEST_CODE = "extra_request_code";
    private static final String EXTRA_RESULT_CODE = "extra_result_code";
    private static final String EXTRA_DATA = "extra_data";
    private static final String EXTRA_PARAMS = "extra_params";
    private static final String CHANNEL_ID = "mpg_screen_record";
    private static final int NOTIFICATION_ID = 10086;

    public static void start(Context context, int requestCode, int resultCode, Intent data, Bundle params) {
        Intent intent = new Intent(context, ScreenRecorderService.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_PARAMS, params);
        // startForegroundService obliges the service to call startForeground shortly after it
        // starts, which onStartCommand does as its first step; before Android 8 a plain start is
        // enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, ScreenRecorderService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Entering the foreground comes before the dispatch, so the recorder gets the grant while
        // the service already runs with the media projection type on Android 10 and later.
        startInForeground();
        if (intent != null) {
            int resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, 0);
            Intent data = intent.getParcelableExtra(EXTRA_DATA);
            // A missing result code reads as 0, the value of Activity.RESULT_CANCELED, and a
            // missing request code reads as 10001, the screen recording code.
            RecordFeatureHelper.dispatchCaptureResult(intent.getIntExtra(EXTRA_REQUEST_CODE, 10001), resultCode, data);
        }
        return START_NOT_STICKY;
    }

    private void startInForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists adds no second channel, so repeating this
            // on every start leaves one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录屏", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle("正在录屏")
                .setSmallIcon(getApplicationInfo().icon)
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Android 10 and later the foreground type must name media projection for screen
            // capture; earlier versions take no type argument.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }
}
