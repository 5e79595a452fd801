package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

/**
 * Stand-in for the MSA device-id SDK (com.bun.miitmdid), a small working replacement. InitCert
 * takes the app's PEM certificate and accepts it only when it parses as X.509 and is within its
 * validity period; InitSdk then hands the listener a supplier at once (1008610), or answers
 * 1008616 without a valid certificate. The ids are random UUIDs kept in the app's preferences:
 * the OAID stands for the device, the VAID for the developer, the AAID for this app.
 */
public class MdidSdkHelper {

    public static int SDK_VERSION_CODE = 20240510;

    private static volatile boolean certValid;
    private static long globalTimeout = 5000L;

    public static void setGlobalTimeout(long timeoutMs) {
        // The timeout is stored, but nothing here reads it.
        globalTimeout = timeoutMs;
    }

    public static boolean InitCert(Context context, String cert) {
        certValid = false;
        if (cert == null || cert.trim().isEmpty()) {
            return false;
        }
        try {
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(cert.getBytes(StandardCharsets.UTF_8)));
            certificate.checkValidity();
            certValid = true;
        } catch (Exception e) {
            certValid = false;
        }
        return certValid;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (!certValid) {
            return 1008616;
        }
        if (listener != null) {
            listener.onSupport(new Supplier(context.getApplicationContext()));
        }
        return 1008610;
    }

    /** The supplier the listener gets; public, since callers reach it by reflection. */
    public static final class Supplier implements IdSupplier {
        private final SharedPreferences preferences;

        Supplier(Context context) {
            // The ids live in this app's private preferences, so even the OAID differs per app and
            // is lost when the app's data is cleared, unlike the real OAID, which the system
            // provides for the whole device.
            preferences = context.getSharedPreferences("msa_oaid_sdk", Context.MODE_PRIVATE);
        }

        private synchronized String id(String key) {
            String id = preferences.getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(key, id).commit();
            }
            return id;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean isLimited() {
            return false;
        }

        @Override
        public String getOAID() {
            return id("oaid");
        }

        @Override
        public String getVAID() {
            return id("vaid");
        }

        @Override
        public String getAAID() {
            return id("aaid");
        }
    }
}
