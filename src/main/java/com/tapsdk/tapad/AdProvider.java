/*
 * Contract for an identified, named source that loads asynchronously with a context and reports
 * its provider information through a callback.
 */
package com.tapsdk.tapad;

import android.content.Context;

public interface AdProvider {

    String getId();
    void load(Context context, ResultCallback callback);

    String getName();

    interface ResultCallback {
        void onResult(String providerInfo);
    }
}
