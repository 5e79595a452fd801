/*
 * Supplies the MSA OAID to a callback, answering from the static OaidCache.oaid when it is
 * non-empty and otherwise querying MsaImpl. A successful query sanitizes the id, stores it in that
 * static field and in persistent storage, then reports it. Errors report their message to storage
 * and hand the callback an empty string.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.MsaImpl;

public final class MsaOaidProvider implements AdProvider {
    @Override
    public void load(Context context, ResultCallback callback) {
        if (!TextUtils.isEmpty(getId())) {
            String id = getId();
            if (callback != null) {
                callback.onResult(id);
            }
        } else {
            IOAID oaid = new MsaImpl(context);

            try {
                oaid.supported();
                oaid.doGet(new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String oaid) {
                        String sanitizedId;
                        // The callback receives the sanitized id even when it is empty, so nothing
                        // is cached in that case.
                        if (!TextUtils.isEmpty(sanitizedId = DeviceIdValidator.sanitizeId(oaid))) {
                            OaidCache cache = OaidCacheProvider.getCache(context);
                            if (cache != null) {
                                // Setting the static field makes later load and getId calls return
                                // without querying again.
                                String cachedId = OaidCache.oaid = DeviceIdValidator.sanitizeId(sanitizedId);
                                cache.storage.putString("td_c7a2", cachedId);
                            }
                        }
                        MsaOaidProvider.this.dispatchResult(callback, sanitizedId);
                    }

                    @Override
                    public void onOAIDGetError(Exception error) {
                        OaidCache cache = OaidCacheProvider.getCache(context);
                        if (cache != null) {
                            cache.storage.reportError(error.getMessage());
                        }

                        MsaOaidProvider.this.dispatchResult(callback, "");
                    }
                });
            } catch (Exception e) {
                dispatchResult(callback, "");
            }
        }
    }

    private void dispatchResult(ResultCallback resultCallback, String oaid) {
        if (resultCallback != null) {
            resultCallback.onResult(oaid);
        }
    }

    @Override
    public String getId() {
        return OaidCache.oaid != null ? OaidCache.oaid : "";
    }

    @Override
    public String getName() {
        return "MSA";
    }
}
