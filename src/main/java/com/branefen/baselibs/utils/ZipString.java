/*
 * Packs text for storage and unpacks it. json2ZipString gzips the UTF-8 bytes and Base64-encodes
 * them without line breaks, and zipString2Json reverses both steps using the same flag. Both
 * return "" instead of throwing, so an empty result can mean null input, empty input or a failure.
 */
package com.branefen.baselibs.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text kept in preferences as gzip in Base64 (the saved passwords).
 */
public class ZipString {

    public static String json2ZipString(String text) {
        if (text == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The gzip stream must close before toByteArray, because closing writes the gzip
            // trailer; the try block ends first for that reason.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(text.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("zip fail", e);
            return "";
        }
    }

    /** "" when the text is not such a string. */
    public static String zipString2Json(String zipped) {
        if (zipped == null || zipped.isEmpty()) {
            return "";
        }
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(zipped, Base64.NO_WRAP)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the data, which ends the loop; every chunk with at
            // least one byte is kept.
            for (int n; (n = gzip.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.e("unzip fail", e);
            return "";
        }
    }
}
