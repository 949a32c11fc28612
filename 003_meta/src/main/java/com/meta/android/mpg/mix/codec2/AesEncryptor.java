package com.meta.android.mpg.mix.codec2;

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

public class AesEncryptor {
    public static String encrypt(String content, String key) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (TextUtils.isEmpty(key)) {
            return content;
        }

        try {
            byte[] encryptedBytes = encryptBytes(key, content);
            String result = new String(Base64.encode(encryptedBytes, Base64.DEFAULT));

            final String n = "\n";
            if (result.contains(n)) {
                result = result.replace(n, "");
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static byte[] encryptBytes(String key, String content) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(),
                "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }
}
