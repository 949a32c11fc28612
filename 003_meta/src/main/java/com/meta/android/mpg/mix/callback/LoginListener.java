package com.meta.android.mpg.mix.callback;

/**
 * Result of asking the platform app for its logged-in user. Exactly one of sessionId and token is
 * set, depending on the api mode the platform app reports.
 */
public interface LoginListener {

    void onResult(boolean userChanged, String uuid, String sessionId, String token);

    void onError(int code, String message);
}
