/*
 * Small shared helpers: a toast callable from any thread, MD5 hex hashing (used by ImageDownLoader
 * for file names), the current time as text, and password encryption delegated to EncUtil.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CommonUtils {

    /**
     * Shows a short toast; callable from any thread. An empty message shows nothing.
     */
    public static void showToast(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts need a looper thread. Off the main thread the toast is posted to the main looper,
        // so it appears slightly later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; "" for null.
     */
    public static String getMd5EncryptionStr(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so -1 prints as ff. %02x pads 10 to
                // 0a, giving two digits per byte and 32 for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.e("md5 fail", e);
            return "";
        }
    }

    public static String getSystemTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getSystemTimeSeconds() {
        // Integer division truncates, so 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * A password as the account server takes it: encrypted like the other private fields.
     */
    public static String encryptPwd(String pwd) {
        // Null or empty input gives "", as EncUtil.enc does.
        return EncUtil.enc(pwd);
    }
}
