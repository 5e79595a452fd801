/*
 * Collects ad request fields through chained setters that all return AdRequestParams, so inherited
 * setters and withSpaceId can be mixed in one chain; toMap passes five required keys to
 * requireFields before building the map.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

public final class AdRequestParams extends ParamsBuilder {

    @Override
    public AdRequestParams withRequestId(String value) {
        super.withRequestId(value);
        return this;
    }

    @Override
    public AdRequestParams withTrackId(String value) {
        super.withTrackId(value);
        return this;
    }

    public AdRequestParams withSpaceId(long value) {
        params.put("space_id", value);
        return this;
    }

    @Override
    public AdRequestParams withExtras(AdFormat value) {
        super.withExtras(value);
        return this;
    }

    @Override
    public HashMap toMap() {
        requireFields("request_id", "track_id", "ad_type", "space_id", "timestamp");
        return super.toMap();
    }
}
