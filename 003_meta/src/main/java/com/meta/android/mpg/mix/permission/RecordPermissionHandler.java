/*
 * Handles the record permission through RecordFeatureHelper. onRequest skips the prompt and closes
 * the activity when permission is already held. onActivityResult stores the outcome, forwards
 * granted results and reports refusals, and onOtherResult forwards capture results.
 */
package com.meta.android.mpg.mix.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meta.android.mpg.assistant.feature.record.RecordFeatureHelper;
import com.meta.android.mpg.assistant.feature.record.permission.PermissionState;
import com.meta.android.mpg.mix.tracking.EventReporter;
import com.meta.android.mpg.mix.util3.LogUtils;

public class RecordPermissionHandler implements PermissionCallback {

    @Override
    public void onRequest(Activity activity) {
        if (RecordFeatureHelper.isPermissionGranted()) {
            PermissionState.markGranted();
            activity.finish();
            return;
        }
        // 请求权限
        RecordFeatureHelper.requestPermission(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle bundle) {
        LogUtils.i("有录音和存储权限回调，==onActivityResult=" + requestCode + ",resultCode" + resultCode);
        if(resultCode == Activity.RESULT_OK){
            PermissionState.markGranted();
            RecordFeatureHelper.onActivityResult(requestCode, resultCode, data);
        } else {
            PermissionState.markDenied();

            EventReporter.reportRecordError("拒绝录屏权限");
        }
        // The activity is closed on both outcomes, after the state has been marked.
        activity.finish();
    }

    @Override
    public void onOtherResult(int requestCode, int resultCode, Intent data, Bundle bundle) {
        // The incoming requestCode is ignored and 1011 is always passed instead.
        RecordFeatureHelper.dispatchCaptureResult(1011, resultCode, data);
    }
}
