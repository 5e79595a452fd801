/*
 * Holds the OkHttp media types used for protobuf bodies, UTF-8 plain text and JSON report bodies.
 */
package com.tapsdk.tapad;

import okhttp3.MediaType;

public final class MediaTypes {
    public static final MediaType protobufMediaType = MediaType.parse("application/x-protobuf");
    public static final MediaType plainTextMediaType = MediaType.parse("text/plain; charset=utf-8");

    public static final MediaType reportContentType = MediaType.parse("application/json");
}
