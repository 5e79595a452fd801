/*
 * encrypt draws a fresh random nonce on every call, seals the input with the hashed key and a
 * 128-bit tag, and prefixes the nonce to the result. decrypt splits the decoded text back at byte
 * 12 and opens the rest with the same key.
 */
package com.tapsdk.tapad;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/GCM under a key string (hashed with SHA-256 to the AES key). The text form is Base64 of
 * the 12-byte nonce followed by the sealed bytes.
 */
public final class CryptoUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKeySpec keyOf(String key) throws Exception {
        // Hashing turns a key string of any length into exactly 32 bytes, the AES-256 key size,
        // and the same string always gives the same key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    public static String encrypt(byte[] plain, String key) {
        try {
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new GCMParameterSpec(128, nonce));
            byte[] sealed = cipher.doFinal(plain);
            // For example, 5 plain bytes seal to 5 + 16 tag bytes, so out holds 12 + 21 = 33 bytes
            // before Base64.
            byte[] out = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /** Throws IllegalArgumentException for text that is not sealed under this key. */
    public static byte[] decrypt(String text, String key) {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 decoded bytes become the nonce, and the rest, ciphertext followed by
            // tag, is what gets opened.
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new GCMParameterSpec(128, in, 0, 12));
            return cipher.doFinal(in, 12, in.length - 12);
        } catch (Exception e) {
            throw new IllegalArgumentException("decrypt failed", e);
        }
    }
}
