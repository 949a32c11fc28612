package com.meta.android.mpg.assistant.feature.record.permission;

import com.meta.android.mpg.mix.event2.EventCenter;

/**
 * Ends a screenshot request: the saved picture's path goes to the listeners of the request's code
 * on the EventCenter, or no path when nothing was captured.
 */
public final class ScreenshotPermissionRequester {

    private ScreenshotPermissionRequester() {
    }

    public static void request(String targetUri, int requestCode) {
        if (targetUri == null) {
            EventCenter.getInstance().send(requestCode);
        } else {
            EventCenter.getInstance().send(requestCode, targetUri);
        }
    }
}
