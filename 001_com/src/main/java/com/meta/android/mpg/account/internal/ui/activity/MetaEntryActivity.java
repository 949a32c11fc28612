/*
 * Receives an Intent sent back by another app and checks it. If every check passes, it loads the
 * user carried in its extras into UserInfoStore, and it closes itself in every case. onCreate and
 * onNewIntent both run parseIntent and then handleBack, in that order, because handleBack reads
 * the fields that parseIntent sets. A failed check only calls finish(). handleBack then reads
 * isFinishing() to decide whether to log in.
 */
package com.meta.android.mpg.account.internal.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.app.Activity;
import android.text.TextUtils;

import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.mpg.common.util.IntentExtras;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.mix.util3.VersionInfo;
import com.meta.android.mpg.core.account.user.UserInfoStore;
import com.meta.android.mpg.foundation.internal.MessageUtils;

/*
校验MetaApp回传的Intent，并用其携带的用户信息登录，处理完后finish()掉本activity
 */

public class MetaEntryActivity extends Activity {

    private final static String TAG = MetaEntryActivity.class.getSimpleName();

    // content uri authority
    private String authority;

    /**
     * Value of the content URI's "type" query parameter. Only "0" makes handleBack load the user.
     */
    private String queryType;

    /**
     * Read from the "extra" query parameter. In this class it is only logged.
     */
    private String queryExtra;

    /**
     * Parsed from the _metaMsg_content extra by parseIntent. handleBack logs it with toString(),
     * so parseIntent must assign it first.
     */
    private Uri contentUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        Intent intent = getIntent();
        parseIntent(intent);
        // The order matters: parseIntent fills contentUri and queryType and may call finish(), and
        // handleBack depends on both.
        handleBack(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
        // A reused instance gets the new Intent here, so all checks run again and overwrite the
        // fields set by the previous Intent.
        parseIntent(intent);
        handleBack(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");
    }

    private void handleBack(Intent intent) {
        Logger.info(TAG, "handleBack", contentUri.toString(), queryType, queryExtra);

        // 校验失败时已调用finish()，不再登录
        if ("0".equals(queryType) && !isFinishing()) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // The metaUser extra is a JSON string handed to UserInfoStore.loadFromJson. Its
                // boolean result only chooses which line is logged.
                String serializable = extras.getString("metaUser");
                boolean result = UserInfoStore.getInstance().loadFromJson(serializable);
                if (result) {
                    Logger.info(TAG, "handleBack login success");
                } else {
                    Logger.info(TAG, "handleBack login fail");
                }
            } else {
                Logger.info(TAG, "handleBack login fail");
            }
        }

        // Runs on every path, whether login happened or not, so the activity never stays open
        // after handling an Intent.
        finish();
    }

    /**
     * Checks run in this order: SDK version, package name, app id, non-empty content, scheme,
     * authority, type parameter, then checksum. A failed check calls finish() and carries on to
     * the next check rather than returning. Later fields are still assigned, and the overall
     * result is read by handleBack only through isFinishing().
     */
    private void parseIntent(Intent intent) {
        if (intent == null) {
            Logger.info(TAG, "onCreate intent is null");
            finish();
        }
        // check sdk version
        int sdkVersion = IntentExtras.getInt(intent, "_metaMsg_sdkVersion", 0);
        if (sdkVersion != VersionInfo.getVersionCode()) {
            Logger.info(TAG, "sdk version illegal");
            finish();
        }

        // check package name
        String packageName = IntentExtras.getString(intent, "_metaMsg_appPackage", "");
        if (!getPackageName().equals(packageName)) {
            Logger.info(TAG, "app package illegal");
            finish();
        }

        // check app key
        String appId = IntentExtras.getString(intent, "_metaMsg_appKey", "");
        // The local app id is on the left of equals, so a missing extra ("") simply fails the
        // comparison.
        if (!AppInfo.getInstance().getAppId().equals(appId)) {
            Logger.info(TAG, "appKey illegal");
            finish();
        }

        // check content
        String content = IntentExtras.getString(intent, "_metaMsg_content", "");
        if (TextUtils.isEmpty(content)) {
            Logger.info(TAG, "content null");
            finish();
        }
        contentUri = Uri.parse(content);

        // check scheme
        String scheme = contentUri.getScheme();
        // Exact, case-sensitive match. For example, "metaapp" fails.
        if (!"MetaApp".equals(scheme)) {
            Logger.info(TAG, "content uri scheme illegal");
            finish();
        }
        // check authority
        authority = contentUri.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            Logger.info(TAG, "content uri authority illegal");
            finish();
        }
        authority = contentUri.getAuthority();
        // Only the authority "sendReq" is accepted. The empty check above is also covered by this
        // comparison.
        if (!"sendReq".equals(authority)) {
            Logger.info(TAG, "content uri authority illegal");
            finish();
        }

        // getQueryParameter returns null when the parameter is absent. Both null and "" fail the
        // check below.
        queryType = contentUri.getQueryParameter("type");
        Logger.info("param queryType", queryType);
        if (TextUtils.isEmpty(queryType)) {
            Logger.info(TAG, "content uri query type empty");
            finish();
        }
        queryExtra = contentUri.getQueryParameter("extra");
        Logger.info("param queryExtra", queryExtra);

        // verify content by checksum
        byte[] checksum = IntentExtras.getByteArray(intent, "_metaMsg_checksum", (byte[]) null);
        // The expected checksum is rebuilt from the same four values read above: version, package,
        // app id and the raw content string, not the parsed Uri. It is then compared with the
        // bytes the sender attached, so any edit to one of those values changes the expected
        // bytes.
        byte[] originChecksum = MessageUtils.buildMessage(sdkVersion, packageName, appId, content);
        boolean verifyChecksum = MessageUtils.bytesEqual(checksum, originChecksum);
        if (!verifyChecksum) {
            Logger.info(TAG, "checksum illegal");
            finish();
        }
    }
}
