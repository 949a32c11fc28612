package com.meta.android.mpg.foundation.internal.jump;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meta.android.sdk.analytics.mix.util.Logger;

/**
 * Opens the target of a campaign entry: jumpParam is a link (web page or app scheme) that the
 * system opens; the jump type is only logged.
 */
public final class JumpHandler {

    private static class InstanceHolder {
        private static final JumpHandler INSTANCE = new JumpHandler();
    }

    public static JumpHandler getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private JumpHandler() {
    }

    public void handleJump(Activity activity, int jumpType, String jumpParam) {
        Logger.log("JumpHandler", jumpType, jumpParam);
        if (activity == null || TextUtils.isEmpty(jumpParam)) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpParam)));
        } catch (Throwable e) {
            Logger.log("JumpHandler", "no activity for", jumpParam, e);
        }
    }
}
