/*
 * Computes an MD5 digest of UTF-8 text and writes it out as hex, turning any failure into an empty
 * string.
 */
package com.game.usdk.xutils.tools.utils;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class DigestUtil {

    /**
     * @return 小写十六进制 MD5，失败时为空串
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // null is hashed as the empty string instead of failing.
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff gives 0 to 255, so byte -1 prints "ff" and 10 prints "0a"; 16
                // bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
