package com.meta.android.mpg.mix.auth2;

import android.net.Uri;

import com.meta.android.mpg.mix.result.AuthResult;

/**
 * Reads the callback URL the authorization page ends on: the redirect URL given to the page,
 * with code (200 for success), message and accessToken as query parameters.
 */
public final class AuthResultParser {

    private static final String CALLBACK_PREFIX = "mapp://authorization/result";

    private AuthResultParser() {
    }

    public static boolean isAuthUrl(String url) {
        return url != null && url.startsWith(CALLBACK_PREFIX);
    }

    public static AuthResult parse(String url) {
        Uri uri = Uri.parse(url);
        AuthResult result = new AuthResult();
        try {
            result.code = Integer.parseInt(uri.getQueryParameter("code"));
        } catch (NumberFormatException e) {
            result.code = 0;
        }
        result.message = uri.getQueryParameter("message");
        result.token = uri.getQueryParameter("accessToken");
        return result;
    }
}
