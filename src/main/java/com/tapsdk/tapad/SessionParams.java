/*
 * Snapshots a builder's two maps into new HashMaps, so later changes to the builder do not reach
 * an instance already built.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

/**
 * Parameters a reward screen starts its session with: params describe the screen, eventParams
 * go with the show event.
 */
public final class SessionParams {
    public final HashMap<String, Object> params;
    public final HashMap<String, Object> eventParams;

    public SessionParams(Builder builder) {
        // The copies are shallow, so the map values themselves are shared with the builder.
        this.params = new HashMap<>(builder.params);
        this.eventParams = new HashMap<>(builder.eventParams);
    }

    public static final class Builder {
        public final HashMap<String, Object> params = new HashMap<>();
        public final HashMap<String, Object> eventParams = new HashMap<>();
    }
}
