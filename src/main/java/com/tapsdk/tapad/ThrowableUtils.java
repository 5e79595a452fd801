/*
 * Maps a load failure to the code and message a listener receives, formats a throwable as detail
 * text, and parses a track-back key back into its data.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CommonListener;
import com.tapsdk.tapad.model.entities.TrackBackData;

import org.json.JSONObject;

/**
 * Turns load failures into listener errors and error details.
 */
public final class ThrowableUtils {

    /**
     * The listener gets the failure's code: an AdRequestException's error code, a server
     * exception's status code, or the unknown error's code; a wrapped failure is unwrapped first.
     */
    public static void notifyError(Exception error, CommonListener listener, long spaceId, AdFormat adType) {
        if (listener == null) {
            return;
        }
        Throwable t = error;
        // Only one level is unwrapped, and only for a plain runtime wrapper that has a cause; a
        // RuntimeException wrapping a ServerException reports the server's status code, while a
        // checked exception keeps its own type.
        if (t instanceof RuntimeException && !(t instanceof AdRequestException) && !(t instanceof ServerException)
                && t.getCause() != null) {
            t = t.getCause();
        }
        if (t instanceof AdRequestException) {
            listener.onError(((AdRequestException) t).errorCode, t.getMessage());
        } else if (t instanceof ServerException) {
            listener.onError(((ServerException) t).statusCode, t.getMessage());
        } else {
            // Any other failure, including a null error, gets the unknown error code; a null
            // message from a real throwable becomes the text "null".
            listener.onError(ErrorCode.UNKNOWN_ERROR.code, t == null ? ErrorCode.UNKNOWN_ERROR.message : String.valueOf(t.getMessage()));
        }
    }

    public static String toDetailString(Throwable e) {
        return StackTraceUtils.toStackTraceString(e);
    }

    /**
     * Reads a track-back key, the JSON {"space_id", "request_id", "req_uuid"} a media keeps for an
     * answered bid; null when it is not one.
     */
    public static TrackBackData decodeTrackBackData(String key) {
        // Any failure to parse gives null instead of an exception.
        try {
            JSONObject json = new JSONObject(key);
            // Missing fields do not fail the parse: the space id becomes -1 and the two ids become
            // empty strings.
            return new TrackBackData(json.optLong("space_id", -1L), json.optString("request_id"), json.optString("req_uuid"));
        } catch (Exception e) {
            return null;
        }
    }
}
