/*
 * Builds an encoded message from a code, nonce, signature and optional package name, and compares
 * byte arrays element by element.
 */
package com.meta.android.mpg.foundation.internal;

import com.meta.android.mpg.common.util.CryptoHelper;

public final class MessageUtils {

    public static byte[] buildMessage(int code, String nonce, String signature, String packageName) {
        final StringBuilder sb = new StringBuilder();
        // For code 0, nonce n, signature s and no package name, the plain text is MetaMsg=0&n&s&,
        // and the trailing separator is kept.
        sb.append("MetaMsg=").append(code).append("&");
        sb.append(nonce).append("&");
        sb.append(signature).append("&");
        if (packageName != null && packageName.trim().length() > 0) {
            sb.append(packageName);
        }
        String msgByte = CryptoHelper.Encoder.encode(sb.toString().getBytes());
        return msgByte.getBytes();
    }

    public static boolean bytesEqual(byte[] src, byte[] dest) {
        // Null or empty arrays never match, not even two empty ones.
        if (src == null || src.length == 0 || dest == null || dest.length == 0) {
            return false;
        }
        if (src.length != dest.length) {
            return false;
        }
        for (int i = 0; i < src.length; i++) {
            if (src[i] != dest[i]) {
                return false;
            }
        }
        return true;
    }
}
