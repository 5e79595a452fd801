package com.tapsdk.tapad.group;

/**
 * Result of a location lookup: an android.location.Location or the failure.
 */
public interface LocationCallback {
    void onSuccess(Object location);

    void onFail(Exception e);
}
