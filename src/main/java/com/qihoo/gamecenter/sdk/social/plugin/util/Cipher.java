/*
 * Symmetric encryption helpers. The byte methods run one cipher pass, and the string methods wrap
 * it in UTF-8 and unwrapped Base64. decryptString therefore expects encryptString output made with
 * the same key.
 */
package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

/**
 * 缓存文件的加解密：DES，8 字节密钥。
 */
public class Cipher {

    public static byte[] encryptBytes(byte[] data, byte[] key) {
        return run(javax.crypto.Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decryptBytes(byte[] data, byte[] key) {
        return run(javax.crypto.Cipher.DECRYPT_MODE, data, key);
    }

    public static String encryptString(String text, String key) {
        byte[] data = encryptBytes(text.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static String decryptString(String text, String key) {
        // Android's Base64.decode throws IllegalArgumentException on malformed input before any
        // decryption takes place.
        byte[] data = decryptBytes(Base64.decode(text, Base64.NO_WRAP), key.getBytes(StandardCharsets.UTF_8));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        try {
            // PKCS5 padding always fills to the next 8-byte block, e.g. 5 input bytes give 8
            // output bytes and 8 give 16.
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            // A bad key size, a padding failure on decrypt or any other cipher error all surface
            // as IllegalStateException wrapping the cause.
            throw new IllegalStateException(e);
        }
    }
}
