/*
 * Gives the app one lasting id. The first id call writes a random UUID into a file under the app's
 * private files directory if none exists, then reads the whole file back and caches the text for
 * the rest of the process. The method is synchronized, so concurrent first calls in one process
 * cannot both create the file.
 */
package com.branefen.baselibs.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * An id for this installation of the app: made once, kept in a private file.
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID;

    public static synchronized String id(Context context) {
        if (sID == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!file.exists()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
                    byte[] bytes = new byte[(int) f.length()];
                    f.readFully(bytes);
                    sID = new String(bytes, StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked and leaves sID null, so the next call
                // tries the file again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
