/*
 * Routes screen recording requests from the UI to the ScreenRecorder singleton. Every call is
 * guarded, so below Lollipop nothing happens and the queries return false. A caller first asks for
 * capture permission, which opens the system prompt with request code 1011, and the activity must
 * then pass its result to onActivityResult. On Android Q and above that result goes to
 * ScreenRecorderService; below Q it is fed straight into ScreenRecorder. Starting, stopping and
 * the recording and projection checks all read or change the shared ScreenRecorder state.
 */
package com.meta.android.mpg.assistant.feature.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;

public class RecordFeatureHelper {
    public static void startRecording(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenRecorder.getInstance().startRecord(activity);
        }
    }

    /**
     * Whether the player's screen capture grant is still held.
     */
    public static boolean isPermissionGranted() {
        // Delegates to hasProjection, so it reports true only while ScreenRecorder holds a
        // non-null projection.
        return hasProjection();
    }

    /**
     * Shows the system screen capture prompt; the answer comes to onActivityResult with 1011.
     */
    public static void requestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            activity.startActivityForResult(manager.createScreenCaptureIntent(), 1011);
        }
    }

    public static boolean hasProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ScreenRecorder.getInstance().getMediaProjection() != null;
        }
        return false;
    }


    public static void stopRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // isRecording is checked first, so stopRecord is only sent while a recording is in
            // progress.
            if (ScreenRecorder.getInstance().isRecording()) {
                ScreenRecorder.getInstance().stopRecord();
            }
        }
    }

    public static boolean isRecording() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ScreenRecorder.getInstance().isRecording();
        }

        return false;
    }

    /**
     * 录屏回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.i("onActivityResult");
            handleActivityResult(requestCode, resultCode, data);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //这个是录制视频所用到的
        if (requestCode == 1011) {
            // A cancelled or denied prompt, or any other request code, is dropped without a call.
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Q on, the grant goes to ScreenRecorderService.start with the
                    // application context rather than the activity, together with the fixed id
                    // 10001.
                    ScreenRecorderService.start(AppContext.getContext(),
                            10001,
                            resultCode, data, null);
                } else {
                    dispatchCaptureResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public static void dispatchCaptureResult(int requestCode, int resultCode, Intent data) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The requestCode parameter is not used. ScreenRecorder always receives 1011 alongside
            // the given result code and intent.
            ScreenRecorder.getInstance().onCaptureResult(1011,
                    resultCode, data);
        }
    }
}
