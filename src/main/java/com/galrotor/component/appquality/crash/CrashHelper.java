/*
 * Turns a throwable and its cause chain into printable lines and joins those lines into one text
 * for crash logs.
 */
package com.galrotor.component.appquality.crash;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常堆栈整理
 */
public final class CrashHelper {

    private CrashHelper() {
    }

    /**
     * One line for each throwable of the cause chain ("Caused by: " before the causes), each
     * followed by its frames as "\tat frame" lines.
     */
    public static List<String> getCrashStackTraceStringList(Throwable throwable) {
        List<String> lines = new ArrayList<>();
        // The walk ends when there is no cause or a cause is the throwable itself; e.g. a
        // RuntimeException caused by an IOException gives the RuntimeException line, its frames,
        // then "Caused by: " with the IOException line, then its frames.
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            lines.add((t == throwable ? "" : "Caused by: ") + t);
            for (StackTraceElement element : t.getStackTrace()) {
                lines.add("\tat " + element);
            }
        }
        return lines;
    }

    public static String getAllCrashStackTraceFromStringList(List<String> lines) {
        return lines == null ? "" : TextUtils.join("\n", lines);
    }
}
