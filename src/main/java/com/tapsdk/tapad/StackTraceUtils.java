/*
 * Renders a throwable's stack trace as a string: null gives an empty string, any failure while
 * printing falls back to toString(), and long traces are capped.
 */
package com.tapsdk.tapad;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraceUtils {
    public static String toStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        try {
            throwable.printStackTrace(pw);
            pw.flush();
            sw.flush();
            String s = sw.toString();
            // A 20,000-character trace keeps its first 16384 characters plus a truncation line.
            if (s.length() > 16384) {
                s = s.substring(0, 16384) + "\n... stack trace truncated";
            }
            return s;
        } catch (Throwable ignore) {
            return throwable.toString();
        } finally {
            try { pw.close(); } catch (Throwable ignore) {}
            try { sw.close(); } catch (Throwable ignore) {}
        }
    }
}
