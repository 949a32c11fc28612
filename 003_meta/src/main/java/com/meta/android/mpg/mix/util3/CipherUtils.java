/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS7 padding. The key is the raw bytes
 * of a string, and the cipher text travels as Base64. encrypt and decrypt undo each other when
 * both use the same key string.
 */
package com.meta.android.mpg.mix.util3;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    public static String encrypt(String content, String key) {
        // Empty content comes back unchanged, and null stays null.
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (TextUtils.isEmpty(key)) {
            return content;
        }

        try {
            byte[] encryptedBytes = encryptBytes(key, content);
            // For example, 20 bytes of UTF-8 text pad to 32 cipher bytes, which encode to 44
            // Base64 characters.
            String result = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));

            final String n = "\n";
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; removing
            // them gives one line.
            if (result.contains(n)) {
                result = result.replace(n, "");
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, such as a key whose byte length is not 16, 24 or 32, ends here with an
        // empty string rather than null.
        return "";
    }

    /**
     * Reverses encrypt. Returns null when there is no key or the content does not decrypt with it.
     */
    public static String decrypt(String content, String key) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) {
            // Empty content or an empty key gives null, as does any failure below, such as a wrong
            // key or damaged text that fails the padding check.
            return null;
        }
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            // Decoded as UTF-8, the same charset encryptBytes uses for the plain text.
            return new String(decryptedBytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] encryptBytes(String key, String content) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // The key string's bytes are the AES key itself, so their length must be 16, 24 or 32.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(),
                "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }
}
