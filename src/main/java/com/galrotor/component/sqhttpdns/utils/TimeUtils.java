/*
 * Formats times as local date-time text for logs.
 */
package com.galrotor.component.sqhttpdns.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（日志用）
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    public static String timeStampToDate(long timeMillis) {
        // SimpleDateFormat keeps mutable state, so a new one is made for each call rather than
        // shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
    }
}
