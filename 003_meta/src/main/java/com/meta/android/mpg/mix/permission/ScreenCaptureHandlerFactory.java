package com.meta.android.mpg.mix.permission;

/**
 * Picks the capture request by its request code. Screen recording (10001) is the one request the
 * permission activity runs.
 */
public final class ScreenCaptureHandlerFactory {

    private ScreenCaptureHandlerFactory() {
    }

    public static PermissionCallback create(int requestCode) {
        return new RecordPermissionHandler();
    }
}
