/*
 * Encodes text as UTF-8 and then Base64 on a single line; null or an encoding failure gives "".
 */
package com.game.usdk.xutils.tools.utils;

import android.util.Base64;

/**
 * 敏感字段（姓名、证件号）发送前的编码：UTF-8 后 Base64
 */
public class EncUtil {

    public static String enc(String text) {
        if (text == null) {
            return "";
        }
        try {
            // For example "ab" becomes "YWI=".
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
