package com.meta.android.mpg.assistant.feature.record.permission;

/**
 * Outcome of the screen capture permission screen, handed to the request that is waiting for it.
 */
public final class PermissionState {

    private static RecordPermissionRequester.PermissionCallback pending;

    private PermissionState() {
    }

    static void await(RecordPermissionRequester.PermissionCallback callback) {
        pending = callback;
    }

    public static void markGranted() {
        RecordPermissionRequester.PermissionCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onGranted();
        }
    }

    public static void markDenied() {
        RecordPermissionRequester.PermissionCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onDenied();
        }
    }
}
