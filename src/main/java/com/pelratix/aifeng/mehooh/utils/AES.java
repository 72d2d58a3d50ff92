/*
 * Encrypt2 encrypts src with AES in ECB mode with PKCS5 padding under the given key and returns
 * the ciphertext as Base64 text. sKey is the shared key string kept beside it.
 */
package com.pelratix.aifeng.mehooh.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password encryption shared with the backend: AES/ECB/PKCS5Padding, UTF-8 key, Base64 without
 * line breaks.
 */
public class AES {
    public static String sKey = "mehoohAesKey2026";

    public static String Encrypt2(String src, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes must number 16, 24 or 32, or init throws an invalid key exception.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        // NO_WRAP keeps the output on one line with no line breaks inserted.
        return Base64.encodeToString(cipher.doFinal(src.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
