/*
 * Handles the SDK's file chores. It deletes the SDK folder under the app's external files
 * directory, removes an account file from shared storage, publishes a bitmap to the gallery
 * through MediaStore, and reads a small text file. Only the folder deletion needs an instance, and
 * the folder path is fixed when the instance is constructed. The other methods are static and take
 * a context. Failures of gallery insertion and file reading are logged and become null or ""
 * rather than exceptions.
 */
package com.branefen.baselibs.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.branefen.baselibs.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files of the SDK: its working folder, the gallery, the old account file and debug switches.
 */
public class FileUtils {
    private static final String SDK_DIR = "37sdk";

    private final File sdkDir;

    public FileUtils(Context context) {
        sdkDir = new File(context.getExternalFilesDir(null), SDK_DIR);
    }

    /** Removes the SDK's working folder with what it holds. */
    public void delete37SDKDir() {
        delete(sdkDir);
    }

    /**
     * Deletes depth first, removing children before their folder, because File.delete fails on a
     * non-empty directory. For a plain file, listFiles returns null and only that file is deleted.
     * Failures on children are ignored; the result reports only whether the given file itself went
     * away.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** Deletes the file of that name that older versions kept on shared storage. */
    public static boolean deleteUserAccountFile(String name) {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Returns false both when the file is missing and when deleting it fails.
        return file.exists() && file.delete();
    }

    /** Adds the image to the gallery; its content URI, or null when that failed. */
    public static Uri insertImageToGallery(Context context, Bitmap bitmap, String fileName, String description) {
        try {
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, fileName, description);
            return uri == null ? null : Uri.parse(uri);
        } catch (Exception e) {
            Logger.e("insertImageToGallery fail", e);
            return null;
        }
    }

    /** The text of a file in the app's external files folder (debug switches); "" when absent. */
    public static String readFile(Activity activity, String name) {
        File file = new File(activity.getExternalFilesDir(null), name);
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // Reads once into a buffer sized to the file length. An empty file makes read return
            // -1, which is clamped to 0 so the result is an empty string.
            byte[] bytes = new byte[(int) file.length()];
            int n = in.read(bytes);
            return new String(bytes, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            Logger.e("readFile fail", e);
            return "";
        }
    }
}
