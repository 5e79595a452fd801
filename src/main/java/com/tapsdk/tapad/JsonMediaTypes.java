package com.tapsdk.tapad;

import okhttp3.MediaType;

public final class JsonMediaTypes {
    /**
     * Re-exports MediaTypes.reportContentType as the OkHttp MediaType constant jsonType.
     */
    public static final MediaType jsonType = MediaTypes.reportContentType;
}
