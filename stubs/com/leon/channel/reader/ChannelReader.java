package com.leon.channel.reader;

import java.io.File;
import java.util.zip.ZipFile;

/**
 * Small replacement for the channel reader library: a channel is written as the APK's archive
 * comment (v1 scheme). This build writes no v2 signing-block channel, so v2 finds none.
 */
public final class ChannelReader {

    /** The archive comment, or null when the file is missing, not an archive or has none. */
    public static String getChannelByV1(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null || comment.isEmpty() ? null : comment;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannelByV2(File apk) {
        return null;
    }
}
