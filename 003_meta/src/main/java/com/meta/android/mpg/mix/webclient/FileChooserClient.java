package com.meta.android.mpg.mix.webclient;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page pick files: the system picker is started from the fragment, whose
 * onActivityResult must be passed on to this client.
 */
public class FileChooserClient extends WebChromeClient {

    private static final int REQUEST_FILE_CHOOSER = 10010;

    private final Fragment fragment;
    private ValueCallback<Uri[]> filePathCallback;

    public FileChooserClient(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A chooser still open is answered with nothing before the new one starts.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        try {
            fragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            this.filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        Uri[] result = resultCode == Activity.RESULT_OK ? FileChooserParams.parseResult(resultCode, data) : null;
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }
}
