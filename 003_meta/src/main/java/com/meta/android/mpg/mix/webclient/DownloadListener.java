package com.meta.android.mpg.mix.webclient;

import android.content.Intent;
import android.net.Uri;

import com.meta.android.mpg.mix.util3.AppContext;
import com.meta.android.mpg.mix.util3.LogUtils;

/**
 * Downloads started by a page are handed to the system (the browser), which saves the file.
 */
public class DownloadListener implements android.webkit.DownloadListener {

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("download failed: " + url);
        }
    }
}
