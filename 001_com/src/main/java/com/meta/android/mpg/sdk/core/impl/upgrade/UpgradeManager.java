/*
 * Checks with the server whether the running app has a newer version and shows a download prompt.
 * checkUpgrade reads the app's version from PackageManager and posts it, with the package name and
 * app id, to the check-version endpoint. It stores the answer in needUpdate and downloadUrl before
 * invoking the callback. showUpgradeView inflates a popup whose button opens downloadUrl, so it
 * depends on a check having stored that URL earlier. All state lives in the single shared
 * instance, so a later check overwrites the URL that an open popup will use.
 */
package com.meta.android.mpg.sdk.core.impl.upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.meta.android.mpg.account.bean.UpgradeBean;
import com.meta.android.mpg.common.app.AppInfo;
import com.meta.android.sdk.analytics.mix.util.Logger;
import com.meta.android.mpg.foundation.internal.PopupHelper;
import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.meta.android.mpg.foundation.net.HttpUtil;
import com.meta.android.mpg.foundation.net.StatusCallback;
import com.meta.android.mpg.foundation.net.StringFormatter;

import java.util.HashMap;
import java.util.Map;

final class UpgradeManager {

    /**
     * The path is formatted once, when the class loads, and reused for every request.
     */
    private static final String CHECK_VERSION_PATH = StringFormatter.format("apiserv/api/intermodal/checkVersion");

    /**
     * Set true after every response, whether it succeeds or fails.
     */
    private boolean hasChecked = false;

    private boolean needUpdate = false;

    /**
     * null before any check, after a failed request, and after a response without usable data.
     * openDownloadUrl then does nothing.
     */
    private String downloadUrl;

    private View upgradeView;

    /**
     * Filled by loadVersionInfo. If the package lookup fails, the previous values stay: 0 and null
     * on the first call.
     */
    private int versionCode;

    private String versionName;

    /**
     * With the holder idiom, the instance is created on the first getInstance call, and JVM class
     * initialization makes that happen exactly once across threads.
     */
    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final UpgradeManager instance = new UpgradeManager();
    }

    private UpgradeManager() {

    }

    public static UpgradeManager getInstance() {
        return InstanceHolder.instance;
    }

    private void openDownloadUrl(Activity context) {
        // Reads the field once, so the null test and the parse use the same value even if a
        // response changes the field in between.
        String url = downloadUrl;
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(it);
    }

    private void requestUpgrade(String pkg, int versionCode, String versionName, final UpgradeCallback callback) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("pkg", pkg);
        requestMap.put("appKey", AppInfo.getInstance().getAppId());
        // Form values are strings, so the int is sent as decimal text; for example, 42 is sent as
        // "42".
        requestMap.put("versionCode", String.valueOf(versionCode));
        requestMap.put("versionName", versionName);
        HttpUtil.postForm(CHECK_VERSION_PATH, requestMap, new StatusCallback<UpgradeBean>() {
            @Override
            public void onSuccess(UpgradeBean result) {
                hasChecked = true;
                // Counts as a reply only with a non-null result that reports success and carries
                // data. Any other case is treated as no update, and the stored URL is cleared.
                if (result != null && result.isSuccess() && result.getData() != null) {
                    needUpdate = result.getData().isNeedUpdate();
                    downloadUrl = result.getData().getUrl();
                    if (callback != null) {
                        callback.onResult(needUpdate, downloadUrl);
                    }
                } else {
                    needUpdate = false;
                    downloadUrl = null;
                    if (callback != null) {
                        callback.onResult(false, null);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                hasChecked = true;
                needUpdate = false;
                downloadUrl = null;
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        }, UpgradeBean.class);
    }

    private void loadVersionInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            versionName = packInfo.versionName;
            Logger.log(versionCode,versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示升级提示框
     */

    public void showUpgradeView(final Activity activity) {
        // Each call inflates a fresh view and replaces upgradeView. Views and ids are found by
        // resource name, not by generated constants.
        upgradeView = ResourceUtils.inflateLayout(activity, "mpg_account_view_upgrade");
        Button downloadBtn = upgradeView.findViewById(ResourceUtils.getId(activity, "downloadBtn"));
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read at click time, not at show time, so it reflects the latest
                // check.
                openDownloadUrl(activity);
            }
        });
        PopupHelper.getInstance().attachView(activity, upgradeView, 1);
    }

    public void checkUpgrade(Context context, final UpgradeCallback callback) {
        // Must run before requestUpgrade, which reads the versionCode and versionName fields this
        // call fills.
        loadVersionInfo(context);
        requestUpgrade(context.getPackageName(), versionCode, versionName, callback);
    }
}
