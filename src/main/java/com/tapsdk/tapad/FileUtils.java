/*
 * Static file helpers for the download code: free-space checks, MD5 of strings and files, file
 * names derived from URLs or APK details, choice of download directory and file copying. Most
 * methods catch their own failures and return a fallback value instead of throwing. The exceptions
 * are the null arguments noted on verifyFileMd5 and buildApkFileName.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileUtils {

    /**
     * Requires more than fileSize plus a 10 MiB margin; e.g. a 5 MiB file needs over 15,728,640
     * free bytes. Sizes of zero or less always pass.
     */
    public static boolean hasEnoughStorage(Context context, long fileSize) {
        if (fileSize <= 0) return true;
        // Stays -1 if the query fails, so the method then returns false.
        long availableSpace = -1L;
        try {
            // The app cache sits on the data partition, so the fallback measures the same space.
            File cacheDir = context.getCacheDir();
            // Uses the data partition when the cache directory is missing.
            if (cacheDir == null || !cacheDir.exists()) {
                cacheDir = Environment.getDataDirectory();
            }
            StatFs stat = new StatFs(cacheDir.getPath());
            // Both factors are long, so large partitions do not overflow.
            availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception ignored) {
        }
        // The margin is computed in int (10,485,760) and widened to long when added to fileSize.
        return availableSpace > fileSize + 10 * 1024 * 1024;
    }

    /**
     * Null or empty input gives "". Otherwise the result is 32 lowercase hex characters, or the
     * decimal hashCode if hashing fails.
     */
    public static String md5(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Encoding as UTF-8 gives the same hash on every device for non-ASCII input.
            byte[] digest = md.digest(input.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte prints its unsigned value, so -1 becomes "ff".
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();

        } catch (Exception e) {
            // hashCode can be negative, so the fallback may begin with '-' and is never 32 hex
            // digits.
            return String.valueOf(input.hashCode());
        }
    }

    /**
     * An empty expected value skips the check and returns true; expectedMd5 must not be null. A
     * missing file or a read error returns false.
     */
    public static boolean verifyFileMd5(File file, String expectedMd5) {
        if (expectedMd5.isEmpty()) return true;
        String actualMd5 = null;

        // A null or missing file skips hashing, which leaves actualMd5 null and the result false.
        if (file != null && file.exists()) {
            MessageDigest digest = null;
            FileInputStream fis = null;

            try {
                digest = MessageDigest.getInstance("MD5");
                fis = new FileInputStream(file);
                // Reading in 8 KiB chunks keeps memory use flat for large APKs.
                byte[] buffer = new byte[8192];
                int bytesRead;

                while ((bytesRead = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, bytesRead);
                }

                byte[] hashBytes = digest.digest();
                StringBuilder hexString = new StringBuilder();

                for (byte b : hashBytes) {
                    hexString.append(String.format("%02x", b));
                }

                actualMd5 = hexString.toString();

            } catch (NoSuchAlgorithmException | IOException e) {
                // Hash could not be computed; treated as a mismatch
            } finally {
                // Closed in finally, so a failed read does not leak the stream.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        }

        // Case-insensitive, so an uppercase expected digest still matches.
        return actualMd5 != null && actualMd5.equalsIgnoreCase(expectedMd5);
    }

    /**
     * Drops the query and keeps what follows the last slash, so "a/b.apk?t=1" gives "b.apk". A URL
     * ending in a slash gets a timestamped name.
     */
    public static String fileNameFromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return "download_" + System.currentTimeMillis();
        }

        try {
            int queryIndex = url.indexOf('?');
            // A '?' at index 0 is not stripped; such a URL has no slash and gets a timestamped
            // name.
            if (queryIndex > 0) {
                url = url.substring(0, queryIndex);
            }

            int lastSlash = url.lastIndexOf('/');
            if (lastSlash >= 0 && lastSlash < url.length() - 1) {
                return url.substring(lastSlash + 1);
            }
        } catch (Exception ignored) {
        }

        return "download_" + System.currentTimeMillis();
    }

    /**
     * Prefers external cache, then external files, then internal cache, each under a "downloads"
     * subfolder.
     */
    public static File ensureDownloadDir(Context context) {
        File downloadDir = null;

        // getExternalCacheDir and getExternalFilesDir return null when external storage is
        // unavailable, which moves the choice down the list.
        if (context.getExternalCacheDir() != null) {
            downloadDir = new File(context.getExternalCacheDir(), "downloads");
        }

        if (downloadDir == null && context.getExternalFilesDir(null) != null) {
            downloadDir = new File(context.getExternalFilesDir(null), "downloads");
        }

        // Fallback to internal cache
        if (downloadDir == null) {
            downloadDir = new File(context.getCacheDir(), "downloads");
        }

        if (!downloadDir.exists()) {
            // A failed mkdirs is not reported, so the returned directory may still be missing;
            // DownloadManager.enqueue calls mkdirs again.
            downloadDir.mkdirs();
        }
        return downloadDir;
    }

    /**
     * The directories downloaded files may already sit in: the APK cache directory, external
     * files and internal cache. Missing ones are left out.
     */
    public static File[] getCacheDirs(Context context) {
        return new File[]{context.getExternalCacheDir(), context.getExternalFilesDir(null), context.getCacheDir()};
    }

    /**
     * Name of a WebView-downloaded APK: "<package>_<md5 prefix>_<app name>.apk", so the cached-APK
     * lookups find it by its package prefix.
     */
    public static String buildApkFileName(String packageName, String apkMd5, String appName) {
        // apkMd5 and appName must not be null, and the app name loses any \ / : * ? " < > |
        // characters. E.g. ("com.a", "0123456789ab", "My:App") gives "com.a_01234567_MyApp.apk".
        // An MD5 shorter than 8 characters is used whole.
        return packageName + "_" + apkMd5.substring(0, Math.min(8, apkMd5.length())) + "_"
                + appName.replaceAll("[\\\\/:*?\"<>|]", "") + ".apk";
    }

    /**
     * Overwrites the destination. Any failure returns false and may leave a partial copy behind.
     */
    public static boolean copyFile(File source, File destination) {
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // The source is opened first, so a missing source returns false before the destination
            // is created or truncated.
            fis = new FileInputStream(source);
            fos = new FileOutputStream(destination);

            // Copies 8 KiB at a time until read returns -1.
            byte[] buffer = new byte[8192];
            int bytesRead;

            while ((bytesRead = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }

            return true;

        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
