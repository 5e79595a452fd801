package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.TapAdResp;

/**
 * Internal representation of a feature flag from the TapAd response.
 *
 * <p>This is a simple POJO that holds a feature flag name-value pair.
 */
public final class FeatureFlagItem {
    public final String name;
    public final String value;

    @Override
    public String toString() {
        return "FeatureFlag{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * Copies name and value once; featureFlag must not be null.
     */
    public FeatureFlagItem(TapAdResp.FeatureFlag featureFlag) {
        this.name = featureFlag.getName();
        this.value = featureFlag.getValue();
    }
}
