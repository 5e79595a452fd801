/*
 * Computes a fingerprint of the app's signing certificate by hashing the first signature with
 * SHA-1 and hex-encoding the digest.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * The app's signing certificate, as the SHA-1 of its first signature in lowercase hex; "" when it
 * cannot be read.
 */
public final class AppSignatureProvider {
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        try {
            // GET_SIGNATURES is deprecated, hence the suppression; when there are several signers,
            // only the first one is hashed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(info.signatures[0].toByteArray())) {
                // %02x keeps two digits per byte, so 0x0a gives 0a, and a 20-byte SHA-1 digest
                // becomes 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
