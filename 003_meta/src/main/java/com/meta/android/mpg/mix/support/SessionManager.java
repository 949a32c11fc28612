package com.meta.android.mpg.mix.support;

import java.util.UUID;

/**
 * Id of the authorization request in flight. The platform app's answer must carry it back; an
 * answer to an older request no longer matches.
 */
public final class SessionManager {

    private static String sessionId = "";

    private SessionManager() {
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String newSessionId() {
        sessionId = UUID.randomUUID().toString();
        return sessionId;
    }
}
