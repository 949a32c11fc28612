package com.meta.android.mpg.mix.support;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Checksum of an authorization request: MD5 of the SDK version, caller package, app key and
 * session id, joined in that order. The platform app returns it unchanged with its answer.
 */
public final class Checksum {

    private Checksum() {
    }

    public static byte[] compute(int sdkVersion, String packageName, String appKey, String sessionId) {
        String text = String.valueOf(sdkVersion) + packageName + appKey + sessionId;
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean verify(byte[] checksum, byte[] expected) {
        return checksum != null && expected != null && MessageDigest.isEqual(checksum, expected);
    }
}
