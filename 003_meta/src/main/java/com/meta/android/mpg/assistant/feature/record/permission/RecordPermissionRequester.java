/*
 * Gets the screen recording grant for a caller. If RecordFeatureHelper already reports one, the
 * callback is answered at once. Otherwise the callback is parked in PermissionState and the
 * permission activity opens with request code 10001.
 */
package com.meta.android.mpg.assistant.feature.record.permission;

import android.app.Activity;
import android.content.Intent;

import com.meta.android.mpg.assistant.feature.record.RecordFeatureHelper;

/**
 * Asks for the screen recording grant through ScreenCapturePermissionActivity, unless the SDK
 * already holds one.
 */
public final class RecordPermissionRequester {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private RecordPermissionRequester() {
    }

    public static void request(Activity activity, PermissionCallback callback) {
        if (RecordFeatureHelper.isPermissionGranted()) {
            callback.onGranted();
            return;
        }
        // Only one callback is parked: a second request made before the first is answered replaces
        // it, and the earlier callback is never called.
        PermissionState.await(callback);
        Intent intent = new Intent(activity, ScreenCapturePermissionActivity.class);
        intent.putExtra(ScreenCaptureKeys.REQUEST_CODE_EXTRA, 10001);
        activity.startActivity(intent);
    }
}
