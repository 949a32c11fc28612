package com.meta.android.mpg.common.util;

import java.security.MessageDigest;

public final class CryptoHelper {

  public static final class Encoder {

    /**
     * MD5 of the bytes as lowercase hex; "" when the digest is not available.
     */
    public static String encode(byte[] data) {
      try {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
          sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
      } catch (Exception e) {
        return "";
      }
    }
  }
}
