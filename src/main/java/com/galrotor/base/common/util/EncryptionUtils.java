/*
 * Turns text into an MD5 digest written as hex.
 */
package com.galrotor.base.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 加密工具
 */
public final class EncryptionUtils {

    private EncryptionUtils() {
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; "" for null.
     */
    public static String md5Encryption(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so %02x prints exactly two digits:
                // byte -1 becomes ff, not ffffffff. 16 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
