package com.meta.android.mpg.assistant.feature.record.permission;

/**
 * Extras of ScreenCapturePermissionActivity.
 */
public final class ScreenCaptureKeys {

    /**
     * 10001 screen recording, 10002 screenshot.
     */
    public static final String REQUEST_CODE_EXTRA = "extra_request_code";

    /**
     * Bundle handed back with the capture result; a screenshot carries "capture_rect" in it.
     */
    public static final String CAPTURE_BUNDLE_EXTRA = "extra_capture_bundle";

    private ScreenCaptureKeys() {
    }
}
