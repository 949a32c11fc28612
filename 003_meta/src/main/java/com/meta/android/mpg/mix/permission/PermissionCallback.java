package com.meta.android.mpg.mix.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One kind of screen capture request run by ScreenCapturePermissionActivity.
 */
public interface PermissionCallback {

    /**
     * Starts the request from the permission activity.
     */
    void onRequest(Activity activity);

    /**
     * The permission activity's result.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, Bundle bundle);

    /**
     * A capture result delivered elsewhere, e.g. by the foreground service.
     */
    void onOtherResult(int requestCode, int resultCode, Intent data, Bundle bundle);
}
