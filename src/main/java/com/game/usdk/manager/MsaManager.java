/*
 * Keeps a certificate used for OAID requests and refreshes it from the server. getCert returns the
 * cached field, else the value saved in preferences, else the bundled default. checkCert sends a
 * time-stamped, signed request. When the response holds a certificate whose content differs from
 * the current one, it first hands it to the caller's listener, then saves it through updateCert,
 * which also refreshes the cached field. Each outcome is reported to AppQualityManager as a
 * success or failure event.
 */
package com.game.usdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.galrotor.base.common.util.EncryptionUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public enum MsaManager {
    /**
     * The single constant makes the cert field one value shared across the process.
     */
    INSTANCE;

    private static final String SP_NAME = "msa";
    private static final String KEY_CERT = "cert";
    /**
     * Appended to the request time before hashing, so the sign parameter changes every second.
     */
    private static final String KEY_SIGN = "YOUR_SIGN_KEY";
    /**
     * Used when preferences hold no saved certificate.
     */
    private static final String DEFAULT_CERT = "-----BEGIN CERTIFICATE-----\n" +
            "MIIFkTCCA3mgAwIBAgIDANFKMA0GCSqGSIb3DQEBCwUAMIGAMQswCQYDVQQGEwJD\n" +
            "TjEQMA4GA1UECAwHQmVpamluZzEMMAoGA1UECgwDTVNBMREwDwYDVQQLDAhPQUlE\n" +
            "X1NESzEeMBwGA1UEAwwVY29tLmJ1bi5taWl0bWRpZC5zaWduMR4wHAYJKoZIhvcN\n" +
            "AQkBFg9tc2FAY2FpY3QuYWMuY24wHhcNMjUxMTE4MTk0ODQzWhcNMjYxMTE5MTk0\n" +
            "ODQzWjCBgjELMAkGA1UEBhMCQ04xEDAOBgNVBAgMB0JlaWppbmcxEDAOBgNVBAcM\n" +
            "B0JlaWppbmcxEjAQBgNVBAoMCXNhbnFpaHV5dTEWMBQGA1UEAwwNY29tLnNxd3ku\n" +
            "Z2FtZTEjMCEGCSqGSIb3DQEJARYUbGl1aHVhQHNhbnFpaHV5dS5jb20wggIiMA0G\n" +
            "CSqGSIb3DQEBAQUAA4ICDwAwggIKAoICAQCyGC9T3GW4BSsvnVNqb8+HlnjJAQvT\n" +
            "Pd7H13m1f945uUsUYYMaaZuICYjb4qefZUyQgyxBUTYfBOTpE7ccdcNoZgCp05RT\n" +
            "ng30zvkc4pjawJIkNeIC2NGlN7RquO4Ka/06LSuq5N+bfL78E0MwZAinoxSswf/y\n" +
            "NY5R1LJ2b3I7BnW7rVSb7KbB0Q4z5KmuJ04hPVl7BtSdfVnvnRVTBDRm/cMgyupE\n" +
            "l+CCGW8HUejzPHdHeHRK1rx7fuwQI+5jgMmDYRNXZD4AmJ0vClurQR5avN2xOuxB\n" +
            "8HbtB+lQitsNnQCvYY1Xp4s7FtfmT6JzDNQ//vRgXxYrOaVFfoY/ugrO+SfZtqej\n" +
            "+mdKR3KgOaAA75t8zcJfM6WGrbPJl3xHc2bhD4kGwRkTAcHJ7WQOIrWz85CPCfIo\n" +
            "Yh8nZlBlsCNamJJh6Pl2nAtmnfMtDuYZJo/2QK6J/KFtywsYIekU6fiRsJaaunBf\n" +
            "5sD9IxbvJcRRB+HRCsySKYEg8z7Xlh90fHimfUgT0Gt44/o+nzPh7Cq9Ay6dWtMx\n" +
            "YFx78Z1epapOJdUNpZWIET8wQHriJmbJ18TlidGRAW85kW2ka2cr4u6Ed68JQa+n\n" +
            "N+kbS0dDeuvOBGOsiqqCy5aeA0oz88HRWWIga02PLTZbEs4PdYrNzHWCISjnk34K\n" +
            "pwwxYJUn6Zpy1wIDAQABoxAwDjAMBgNVHRMBAf8EAjAAMA0GCSqGSIb3DQEBCwUA\n" +
            "A4ICAQAjNbmYziMr2RCR44ucxD2CS6exAKM+2SB0BNTZ52yHlDQeED4zYHD/iLG3\n" +
            "cNfg2ZY4uxScBPcF8LQuvIafBJ4T9SxfR3+Qz+FVtT2dsUCee0Efjd0mn11wO/0K\n" +
            "qHZNzScFuLTDXquUTDhBj3i9HT4a0MgnXUmhOXqfac8d7i/cl7vm4SJD798HjUhY\n" +
            "hkDkc2nWvxhVRoq4SbZaruiENDLTshkz6rV0nXGJcVYJdCPSjYmI8OTQctxhWrJd\n" +
            "s+/1N/hxIME9G+x7LYoYivptAT7kmvLOHO36oRndhZ6fKFgGBzGVtFDg45y2vXwT\n" +
            "lJTSMeC35HNpIyjLykvAxNB2+NjKLZ/mNdL9pJ4bOoC3QExKmQQUidq+fXIAz3uc\n" +
            "lQlN48YWiW+u9MMeBqZPkDfcwQmyY6vcpQFpUvjKjVdyS5HBay6GfKxOAybN4zwe\n" +
            "A6ZzkOCsUiHWwvAAa/mFcdTU4ZXQ07lZl0lePKEex9CBhz4bXVgeub0dMse47eKU\n" +
            "CIco67dWBfgVxmxQOPaEFgIPktNgiWoFEdc9M54ZHY05rcq6HOZQ7FD/CIeU6uuF\n" +
            "44A62qyoLjKqgMPRQOSK9rio9t/H6MorHQsEttXGauebyCF0iejfwqZMoJqTwrfM\n" +
            "bI0L95z1KG1KjAr9fIisIIoVN2svA3YhOlA1dwFKYC3RsgEHNw==\n" +
            "-----END CERTIFICATE-----\n";

    /**
     * Null until the first getCert or updateCert, after which it answers every getCert call.
     */
    private String cert;

    public String getCert(Context context) {
        // updateCert() writes to preferences and to this field. Once this field is set, later
        // calls return it without reading preferences again.
        if (this.cert != null) {
            return this.cert;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, the bundled default is returned and cached but not written to
        // preferences.
        this.cert = sp.getString(KEY_CERT, DEFAULT_CERT);
        return cert;
    }

    public void checkCert(Context context, OnCertChangeListener listener) {
        // Seconds since the epoch, truncated to int. The same value is sent as time and fed into
        // sign, so the server can recompute the hash.
        int time = ((int) (System.currentTimeMillis() / 1000));
        HashMap<String, String> params = new HashMap<>();
        params.put("time", String.valueOf(time));
        // MD5 of the decimal time followed by KEY_SIGN; for a time of 100 the hashed string is
        // "100" plus KEY_SIGN.
        params.put("sign", EncryptionUtils.md5Encryption(time + KEY_SIGN));
        SDKNetworkCallback callback = new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String message, String result) {
                // Only code 1 with a body other than the literal "[]" is parsed; every other
                // response goes to the failure report below.
                if (code == 1 && !TextUtils.equals("[]", result)) {
                    LoggerU.d("Check cert is success.");
                    try {
                        JSONObject json = new JSONObject(result);
                        // getString throws JSONException when content is absent, which leads to
                        // the parse-failure report. optString yields an empty string when
                        // expired_at is missing.
                        String newCert = json.getString("content");
                        String expiredAt = json.optString("expired_at");
                        // An empty certificate is reported as a failure and the current one is
                        // kept.
                        if (TextUtils.isEmpty(newCert)) {
                            LoggerU.d("MSA new cert is empty.");
                            HashMap<String, String> extra = new HashMap<>();
                            extra.put("cert", newCert);
                            extra.put("expired_at", expiredAt);
                            extra.put("msg", "Cert is empty");
                            AppQualityManager.report(AppQualityEvent.OAID_REQUEST_CERT_FAILED, extra);
                            return;
                        }

                        // Both sides are normalized, so a copy that differs only in line breaks or
                        // tabs counts as unchanged.
                        String oldCertContent = unsecapeCertString(getCert(context));
                        String newCertContent = unsecapeCertString(newCert);
                        if (TextUtils.equals(oldCertContent, newCertContent)) {
                            LoggerU.d("MSA new cert is equals.");
                        } else {
                            // The listener runs before updateCert, so getCert still returns the
                            // old certificate inside onCertChanged. The listener is used only on
                            // this path, when the content differs.
                            listener.onCertChanged(newCert);
                            updateCert(context, newCert);
                        }
                        // Success is reported whether or not the certificate changed.
                        HashMap<String, String> extra = new HashMap<>();
                        extra.put("content", newCert);
                        extra.put("expired_at", expiredAt);
                        AppQualityManager.report(AppQualityEvent.OAID_REQUEST_CERT_SUCCESS, extra);
                    } catch (JSONException e) {
                        LoggerU.e("Check cert is parse exception.", e);
                        HashMap<String, String> extra = new HashMap<>();
                        extra.put("exception", e.getMessage());
                        AppQualityManager.report(AppQualityEvent.OAID_REQUEST_CERT_FAILED, extra);
                    }
                } else {
                    LoggerU.w("Check cert is fail: " + message);
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("code", String.valueOf(code));
                    extra.put("message", message);
                    extra.put("result", result);
                    AppQualityManager.report(AppQualityEvent.OAID_REQUEST_CERT_FAILED, extra);
                }
            }

            @Override
            public void onError(int code, String message, String result) {
                LoggerU.e("Check cert is error: " + message);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("code", String.valueOf(code));
                extra.put("message", message);
                extra.put("result", result);
                AppQualityManager.report(AppQualityEvent.OAID_REQUEST_CERT_FAILED, extra);
            }

            @Override
            public void onNetError(String errormsg) {
                LoggerU.e("Check cert is net error: " + errormsg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("errorMsg", errormsg);
                AppQualityManager.report(AppQualityEvent.OAID_REQUEST_CERT_FAILED, extra);
            }
        };
        new SDKNetworkApi(context, false).postRequest("https://gameapi.sdk.example/index.php?c=app-oaid&a=info", params, callback);
    }

    /**
     * Receives the raw server string, not the normalized one.
     */
    public interface OnCertChangeListener {
        void onCertChanged(String newCert);
    }

    private String unsecapeCertString(String cert) {
        // Trims the ends, then deletes every newline, carriage return and tab while keeping
        // interior spaces; " AB\r\nCD\n" becomes "ABCD".
        return cert.trim()
                .replace("\n", "")
                .replace("\r", "")
                .replace("\t", "");
    }

    private void updateCert(Context context, String newCert) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background. Setting the field right after makes getCert
        // return the new value at once.
        sp.edit().putString(KEY_CERT, newCert).apply();
        this.cert = newCert;
        LoggerU.d("MSA new cert is update.");
    }
}
