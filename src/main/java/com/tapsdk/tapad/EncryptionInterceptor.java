package com.tapsdk.tapad;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * OkHttp interceptor that encrypts request bodies.
 *
 * <p>Handles encryption of both protobuf and string request bodies by:
 * <ol>
 *   <li>Detecting the request body type (protobuf or string)</li>
 *   <li>Encrypting the body using the configured encryptor</li>
 *   <li>Rebuilding the request with the encrypted body</li>
 *   <li>Adding appropriate headers (Content-Encoding for protobuf)</li>
 * </ol>
 *
 * <p>Only requests with bodies are processed; bodyless requests (GET, DELETE, etc.)
 * pass through unchanged.
 */
public final class EncryptionInterceptor implements Interceptor {

    public final CipherStrategy encryptor;

    /**
     * Creates an interceptor with the specified encryptor.
     *
     * @param encryptor Encryptor to use for encrypting request bodies
     */
    public EncryptionInterceptor(CipherStrategy encryptor) {
        this.encryptor = encryptor;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody originalBody = originalRequest.body();

        // Bodyless requests pass through, even without an encryptor.
        if (originalBody == null) {
            return chain.proceed(originalRequest);
        }

        // A missing encryptor only fails requests that carry a body.
        if (encryptor == null) {
            throw new IllegalArgumentException("No encryption strategy");
        }

        // Matches on type and subtype only, so parameters such as charset don't matter. A missing
        // or other content type is treated as plain text.
        boolean isProto = isProtobufContentType(originalBody.contentType());
        MediaType outputMediaType = isProto ? MediaTypes.protobufMediaType : MediaTypes.plainTextMediaType;

        // Encrypt the request body
        String encryptedBody;
        try {
            Buffer buffer = new Buffer();
            // The whole body is read into memory once before encryption.
            originalBody.writeTo(buffer);
            byte[] bodyBytes = buffer.readByteArray();
            encryptedBody = encryptor.encrypt(bodyBytes);
        } catch (Exception e) {
            String errorMessage = (isProto ? "Protobuf" : "String") + " encryption failed";
            if (e.getMessage() != null) {
                errorMessage += " - " + e.getMessage();
            }
            // Wraps the failure with the original as its cause, e.g. "Protobuf encryption failed -
            // <message>".
            throw new RuntimeException(errorMessage, e);
        }

        RequestBody encryptedRequestBody = RequestBody.create(outputMediaType, encryptedBody);
        Request.Builder requestBuilder = originalRequest.newBuilder();
        
        // header() replaces any existing value. The content-encoding header is only added to
        // protobuf bodies.
        if (isProto) {
            requestBuilder.header("Content-Type", "application/x-protobuf")
                    .header("content-encoding", "tap_cryptor");
        } else {
            requestBuilder.header("Content-Type", "text/plain; charset=utf-8");
        }
        
        // Keeps the original method and swaps in the encrypted body.
        requestBuilder.method(originalRequest.method(), encryptedRequestBody);
        Request encryptedRequest = requestBuilder.build();

        return chain.proceed(encryptedRequest);
    }

    /**
     * Checks if the content type is protobuf.
     *
     * @param mediaType Media type to check
     * @return true if content type is "application/x-protobuf"
     */
    private boolean isProtobufContentType(MediaType mediaType) {
        if (mediaType != null) {
            String type = mediaType.type();
            String subtype = mediaType.subtype();
            if ("application".equals(type) && "x-protobuf".equals(subtype)) {
                return true;
            }
        }
        return false;
    }
}
