/*
 * Decrypts marked response bodies on their way back. Responses with no body or without the marker
 * pass through untouched; marked ones get a new plain body with the encoding header removed.
 */
package com.tapsdk.tapad;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Opens answers the server sealed (content-encoding: tap_cryptor) with the media's answer key.
 */
public final class TrackCipherInterceptor implements Interceptor {
    public final CipherStrategy decryptor;

    public TrackCipherInterceptor(CipherStrategy decryptor) {
        this.decryptor = decryptor;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null || !"tap_cryptor".equalsIgnoreCase(response.header("content-encoding"))) {
            return response;
        }
        MediaType type = body.contentType();
        byte[] plain;
        try {
            // body.string() reads the sealed text in full and closes the original body, so only
            // the new body below can be read afterward.
            plain = decryptor.decrypt(body.string());
        } catch (IllegalArgumentException e) {
            // A decryption failure becomes an IOException, so the call fails in the same way as a
            // network error.
            throw new IOException("answer decryption failed", e);
        }
        // The encoding header is dropped so no later step treats the plain body as still sealed;
        // the original content type is kept.
        return response.newBuilder()
                .removeHeader("content-encoding")
                .body(ResponseBody.create(type, plain))
                .build();
    }
}
