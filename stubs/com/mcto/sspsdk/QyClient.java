package com.mcto.sspsdk;

import android.content.Context;

/**
 * Stand-in for iQIYI's ad client.
 */
public class QyClient {
    QyClient() {
    }

    public IQYNative createAdNative(Context context) {
        return new QyStandIn.Native(context);
    }
}
