package com.meta.android.mpg.mix.jsbridge;

import com.meta.android.mpg.mix.webclient.WebViewHelper;

/**
 * Another name of WebViewHelper: calls functions of the loaded page.
 */
public final class JsCaller extends WebViewHelper {
}
