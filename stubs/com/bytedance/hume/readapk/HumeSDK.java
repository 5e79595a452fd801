package com.bytedance.hume.readapk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for ByteDance's channel reader (com.bytedance.hume): reads the channel that the
 * packaging step wrote into the installed package as its ZIP comment; "" when there is none.
 */
public class HumeSDK {
    private static final int EOCD_SIZE = 22;

    public static String getChannel(Context context) {
        String path = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
        if (path == null || !new File(path).isFile()) {
            return "";
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long length = file.length();
            // the end-of-central-directory record is 22 bytes plus a comment of up to 64 KiB
            for (long pos = length - EOCD_SIZE; pos >= Math.max(0, length - EOCD_SIZE - 0xffff); pos--) {
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    file.seek(pos + 20);
                    int commentLength = Short.reverseBytes(file.readShort()) & 0xffff;
                    byte[] comment = new byte[commentLength];
                    file.readFully(comment);
                    return new String(comment, StandardCharsets.UTF_8).trim();
                }
            }
        } catch (Exception e) {
            Log.w("HumeStandIn", "getChannel: " + e);
        }
        return "";
    }
}
