/*
 * Wraps a TapAdResp.InteractionInfo message as immutable fields and adds typed readers over its
 * string params map. The enum-backed fields keep the raw numbers, so a value the local enums do
 * not define still comes through. getBoolean, getInt and getFloat all trim the stored text first
 * and never throw. A missing key or unparsable value yields false or the caller's default.
 */
package com.tapsdk.tapad.model.entities;

import java.util.Map;

/**
 * What a click on an ad (its button or its view) does: interactionType is an InteractionTypeEnum
 * number (1 download, 2 landing page), confirmType 1 asks before downloading, type 1 speeds up the
 * reward, triggerStyle a TriggerStyle number. params holds the shake thresholds and switches.
 */
public class InteractionInfo {
    public final int interactionType;
    public final int type;
    public final int confirmType;
    public final String deepLink;
    public final String jumpUrl;
    public final int triggerStyle;
    public final Map<String, String> params;

    public InteractionInfo(TapAdResp.InteractionInfo info) {
        this.interactionType = info.getInteractionTypeValue();
        this.type = info.getType();
        this.confirmType = info.getConfirmType();
        this.deepLink = info.getDeepLink();
        this.jumpUrl = info.getJumpUrl();
        this.triggerStyle = info.getTriggerStyleValue();
        this.params = info.getParamsMap();
    }

    /** "true" or "1" is on; a missing key is off. */
    public boolean getBoolean(String key) {
        String value = params.get(key);
        return value != null && ("1".equals(value.trim()) || "true".equalsIgnoreCase(value.trim()));
    }

    public boolean isParamEnabled(String key) {
        return getBoolean(key);
    }

    /** The value as a whole number, or defaultValue when it is missing or not a number. */
    public int getInt(int defaultValue, String key) {
        try {
            // Parsing as a double first lets "2.7" give 2, since the cast truncates toward zero. A
            // missing key throws NullPointerException on trim, which the catch turns into
            // defaultValue.
            return (int) Double.parseDouble(params.get(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public float getFloat(float defaultValue, String key) {
        // Same rule as getInt without the truncation: " 1.5 " gives 1.5f, and missing or bad text
        // gives defaultValue.
        try {
            return Float.parseFloat(params.get(key).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
