/*
 * Turns a possibly mangled Base64 string into UTF-8 text, returning null when nothing decodes.
 * decode() strips whitespace, undoes URL encoding and restores '+' from spaces. It then tries
 * tryDecode() on the string and, if that fails, on a '='-padded copy. tryDecode() itself retries
 * with URL-safe characters mapped to standard ones.
 */
package com.branefen.baselibs.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * 安全的Base64解码工具类
 */
public class SafeBase64 {

    // 私有构造函数，防止实例化
    private SafeBase64() {
    }

    /**
     * 安全解码Base64字符串，处理各种边界情况
     *
     * @param base64String Base64编码字符串
     * @return 解码后的字符串，如果解码失败返回null
     */
    public static String decode(String base64String) {
        if (TextUtils.isEmpty(base64String)) {
            return null;
        }

        // Trimming and removing CR, LF and tab happen first, so input made only of whitespace also
        // ends as null below.
        String cleanStr = base64String.trim().replaceAll("[\\r\\n\\t]", "");

        if (TextUtils.isEmpty(cleanStr)) {
            return null;
        }
        // 检查是否包含URL编码字符（%）
        if (cleanStr.contains("%")) {
            // A second pass handles double-encoded input; for example, "%253D" becomes "%3D" and
            // then "=".
            cleanStr = safeUrlDecode(cleanStr);
            if (cleanStr.contains("%")) {
                cleanStr = safeUrlDecode(cleanStr);
            }
        }

        // 处理空格被替换为+的情况（来自URL解码）
        // URL编码中+号被解码为空格，需要转换回来
        cleanStr = cleanStr.replace(' ', '+');

        // 先尝试标准解码
        byte[] decodedBytes = tryDecode(cleanStr);
        if (decodedBytes != null) {
            return bytesToString(decodedBytes);
        }

        // 检查是否需要添加padding
        String paddedStr = addPadding(cleanStr);
        if (!paddedStr.equals(cleanStr)) {
            decodedBytes = tryDecode(paddedStr);
            if (decodedBytes != null) {
                return bytesToString(decodedBytes);
            }
        }

        return null;
    }


    /**
     * 尝试解码Base64字符串，支持多种变体
     */
    private static byte[] tryDecode(String base64String) {
        // 直接尝试标准解码
        byte[] result = decodeQuietly(base64String);
        if (result != null) {
            return result;
        }

        // 尝试将URL-safe Base64转换为标准Base64
        String standardBase64 = base64String.replace('-', '+').replace('_', '/');
        if (!standardBase64.equals(base64String)) {
            return decodeQuietly(standardBase64);
        }

        return null;
    }

    /**
     * 静默解码Base64，避免抛出异常
     */
    private static byte[] decodeQuietly(String base64String) {
        try {
            // An IllegalArgumentException from bad characters or a bad length becomes null, so
            // callers can try the next variant.
            return Base64.decode(base64String, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // 解码失败返回null
            return null;
        }
    }

    /**
     * 添加Base64 padding
     */
    private static String addPadding(String str) {
        // Pads to a multiple of four: a 6-character input has remainder 2 and gets "==", and a
        // 7-character input gets "=".
        int remainder = str.length() % 4;
        if (remainder == 0) {
            return str;
        }

        StringBuilder sb = new StringBuilder(str);
        int paddingNeeded = 4 - remainder;
        for (int i = 0; i < paddingNeeded; i++) {
            sb.append('=');
        }
        return sb.toString();
    }

    /**
     * 安全的URL解码
     */
    private static String safeUrlDecode(String str) {
        try {
            return URLDecoder.decode(str, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // 如果UTF-8编码不支持，直接返回原字符串
            return str;
        } catch (IllegalArgumentException e) {
            // 如果解码失败，返回原字符串
            return str;
        }
    }

    /**
     * 字节数组转字符串
     */
    private static String bytesToString(byte[] bytes) {
        // Byte sequences that are not valid UTF-8 become replacement characters instead of
        // throwing.
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
