/*
 * Encrypts a string with an RSA public key given as Base64 X.509 data and returns the cipher text
 * in Base64.
 */
package com.meta.android.mpg.mix.util3;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA单向加密工具类
 */
public class CryptoUtils {

    /**
     * RSA公钥加密（字符串输入 → Base64加密结果输出）
     *
     * @param publicKeyBase64 Base64编码的公钥
     * @param data            待加密的明文
     * @return Base64编码的加密结果
     */

    public static String encrypt(String publicKeyBase64, String data) {
        try {
            // 1. 解码公钥
            byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            // 2. 执行加密（使用 PKCS1Padding）
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS#1 padding the plain text can be at most the key size in bytes minus 11; a
            // 2048-bit key takes up to 245 UTF-8 bytes, and longer input fails in doFinal.
            byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));

            // 3. 返回Base64编码结果
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Throwable th) {
            // Any failure, checked or not, leaves with its own type and no wrapper.
            throw sneakyThrow(th);
        }
    }

    /**
     * 不包装地重新抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the return type
        // only lets callers write throw.
        throw (T) th;
    }
}
