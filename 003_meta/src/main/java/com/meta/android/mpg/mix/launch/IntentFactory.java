package com.meta.android.mpg.mix.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.meta.android.mpg.mix.support.Checksum;
import com.meta.android.mpg.mix.support.SessionManager;
import com.meta.sdk.open.internal.AuthResponseActivity;

/**
 * Builds the intent that opens the platform app's authorization page. The app answers by starting
 * the caller activity it names with the request values and the checksum echoed back.
 */
public final class IntentFactory {

    public static final int SDK_VERSION = 10100;
    private static final String META_APP_PACKAGE = "com.meta.box";

    private IntentFactory() {
    }

    public static Intent createAuthIntent(Activity activity, String appKey, String appType) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("metaapp://233xyx/open/authorize"));
        intent.setPackage(META_APP_PACKAGE);
        String packageName = activity.getPackageName();
        String sessionId = SessionManager.newSessionId();
        intent.putExtra("meta_req_sdk_version", SDK_VERSION);
        intent.putExtra("meta_req_caller_package", packageName);
        intent.putExtra("meta_req_caller_activity", AuthResponseActivity.class.getName());
        intent.putExtra("meta_req_app_key", appKey);
        intent.putExtra("meta_req_app_type", appType);
        intent.putExtra("meta_req_sessionId", sessionId);
        intent.putExtra("meta_req_checksum", Checksum.compute(SDK_VERSION, packageName, appKey, sessionId));
        return intent;
    }
}
