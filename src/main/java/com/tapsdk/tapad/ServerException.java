/*
 * Unchecked exception that carries a status code, message, response body and TrackBackData from a
 * failed server exchange. toString shows the status, message and body, but not the track-back
 * data.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.TrackBackData;

public final class ServerException extends RuntimeException {
    public final String message;
    public final String responseBody;
    public final int statusCode;
    public final TrackBackData trackBackData;

    // Always throws; not meant to be called.
    public ServerException() {
        throw null;
    }

    public ServerException(int statusCode, String message, String responseBody, TrackBackData trackBackData) {
        super(message);
        this.statusCode = statusCode;
        this.message = message;
        this.responseBody = responseBody;
        this.trackBackData = trackBackData;
    }

    @Override // java.lang.Throwable
    public final String toString() {
        StringBuilder sbAppend = new StringBuilder("ServerException{statusCode=").append(this.statusCode).append(", message='");
        sbAppend.append(this.message);
        sbAppend.append("', responseBody='");
        // PathBuilder.appendAndBuild adds the response body and the closing quote and brace, then
        // returns the finished text.
        return PathBuilder.appendAndBuild(sbAppend, this.responseBody, "'}");
    }
}
