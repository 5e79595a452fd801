/*
 * Formats dates as text. Locale.US keeps the digits ASCII on any device, and each call builds its
 * own SimpleDateFormat, which is not thread-safe.
 */
package com.galrotor.base.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化工具
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * yyyy-MM-dd HH:mm:ss in the default time zone.
     */
    public static String datetimeYMDHMS(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
