/*
 * Reads a process's name from the Linux /proc file system.
 */
package com.branefen.baselibs.utils;

import java.io.BufferedReader;
import java.io.FileReader;

public class AppUtil {

    /** The name of the process with this id, from /proc; "" when it can't be read. */
    public static String getProcessName(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"))) {
            String name = reader.readLine();
            // cmdline ends the name with a NUL byte and separates any arguments with NULs. All
            // NULs are removed, so any arguments would run into the name.
            return name == null ? "" : name.trim().replace("\0", "");
        } catch (Exception e) {
            return "";
        }
    }
}
