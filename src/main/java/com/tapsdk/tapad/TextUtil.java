package com.tapsdk.tapad;

public final class TextUtil {

    /**
     * 将 int 拼接到字符串末尾。
     *
     * @param text  基础文本
     * @param value 要追加的数值
     * @return 拼接后的 String
     */
    public static String appendInt(String text, int value) {
        // A null text throws NullPointerException from the StringBuilder constructor.
        return new StringBuilder(text).append(value).toString();
    }
}
