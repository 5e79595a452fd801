/*
 * enc and dec are two halves of one scheme: UTF-8 text, AES in CBC mode with PKCS5 padding, then
 * Base64. enc always uses this class's fixed key and IV; dec takes both from the caller. Failures
 * are logged and become "" for enc and null for dec, so neither throws.
 */
package com.branefen.baselibs.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5 with Base64 text: enc protects the private fields the SDK sends (phone numbers,
 * names, ID numbers, accounts, passwords) with the SDK's key; dec opens data sealed with a given
 * key and IV.
 */
public class EncUtil {
    private static final byte[] KEY = "YOUR_ENC_KEY_16B".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "YOUR_ENC_IV_16BY".getBytes(StandardCharsets.UTF_8);

    /** "" stays ""; null or a failure gives "". */
    public static String enc(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line so it can go into a form field unchanged.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("enc fail", e);
            return "";
        }
    }

    /** null when the data can't be opened with this key and IV. */
    public static String dec(byte[] key, byte[] iv, String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes; otherwise init throws and
            // null is returned.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // DEFAULT decoding also accepts line breaks, so both wrapped and unwrapped Base64 can
            // be opened.
            byte[] out = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("dec fail", e);
            // Returns null rather than "", so a failure differs from decrypted empty text.
            return null;
        }
    }
}
