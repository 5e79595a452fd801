/*
 * Signing helper that passes text to EncryptionUtils for its MD5 digest; used to sign HTTPDNS
 * requests.
 */
package com.galrotor.component.sqhttpdns.utils;

import com.galrotor.base.common.util.EncryptionUtils;

/**
 * 签名工具
 */
public final class SecureUtils {

    private SecureUtils() {
    }

    /**
     * MD5 as 32 lower-case hex digits.
     */
    public static String generateMD5(String text) {
        return EncryptionUtils.md5Encryption(text);
    }
}
