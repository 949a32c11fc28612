/*
 * Handles screen-capture permission on API 21 and later, and every method does nothing on older
 * versions. onRequest records the request, then asks ScreenCaptureHelper for capture.
 * onActivityResult marks the permission state and hands granted results to the helper, while
 * onOtherResult starts projection directly.
 */
package com.meta.android.mpg.mix.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.meta.android.mpg.assistant.feature.record.ScreenCaptureHelper;
import com.meta.android.mpg.assistant.feature.record.permission.PermissionState;
import com.meta.android.mpg.mix.tracking.PermissionTracker;

public class LollipopRecordPermissionHandler implements PermissionCallback{

    @Override
    public void onRequest(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermissionTracker.trackPermissionRequest();
            ScreenCaptureHelper.getInstance().requestCapture(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only RESULT_OK counts as granted; any other code, including a cancel, marks the
            // permission denied.
            if (resultCode == Activity.RESULT_OK) {
                PermissionTracker.trackPermissionSuccess();

                PermissionState.markGranted();
                ScreenCaptureHelper.getInstance().handleProjectionResult(activity, requestCode,resultCode, data, bundle);
            } else {
                PermissionState.markDenied();
            }
            // The activity is closed after either outcome, but below API 21 it is left open.
            activity.finish();
        }
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ScreenCaptureHelper.getInstance().startProjection(requestCode, resultCode, data, bundle);
        }
    }
}
