/*
 * Wraps a FeatureFlagResolver holding the experiment features, each tagged with a lineage field,
 * and the parameter settings. A context comes either from a space config answer's SdkParam or from
 * a resolver the caller supplies; the shared EMPTY instance stands for "no decisions". Reading a
 * parameter through consumeInt, consumeLong or consumeString reports an exposure only when the
 * parameter has a value. withoutRequestParameters drops the features assigned per request id so
 * the rest can be reused beyond that request.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.AdItem;
import com.tapsdk.tapad.ConfigParser;
import com.tapsdk.tapad.FeatureFlagResolver;
import com.tapsdk.tapad.FeatureSet;
import com.tapsdk.tapad.group.entities.SdkCommon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The experiment ("Sirius") decisions that apply to a device or to one request: the parameters
 * the server set and the assignments behind them. Reading a parameter reports its exposure once.
 * Request-scoped decisions are those assigned per request id.
 */
public final class SiriusDecisionContext {

    /** Marks a telemetry map whose decision fields were already added at its origin. */
    static final String ORIGIN_CONTEXT_MARKER = "__sirius_origin_context";

    /**
     * Enabled but holding whatever ENABLED carries, so isValid is true for it.
     */
    private static final SiriusDecisionContext EMPTY = new SiriusDecisionContext(FeatureFlagResolver.ENABLED);

    private final FeatureFlagResolver resolver;

    private SiriusDecisionContext(FeatureFlagResolver resolver) {
        // A null resolver falls back to ENABLED, which keeps resolver non-null for every method
        // below.
        this.resolver = resolver == null ? FeatureFlagResolver.ENABLED : resolver;
    }

    public static SiriusDecisionContext empty() {
        return EMPTY;
    }

    /** The decisions of a space config answer, assigned per request. */
    public static SiriusDecisionContext fromSdkParam(SdkCommon.SdkParam sdkParam) {
        if (sdkParam == null) {
            return EMPTY;
        }
        // Parses the params under the "mediation" scope, with "request_id" as the lineage; an
        // incomplete parse becomes DISABLED, so isValid is false and nothing is sent.
        ConfigParser.ParseResult parsed = ConfigParser.parseConfig(sdkParam.getParamsMap(), "mediation", "request_id");
        return new SiriusDecisionContext(parsed.complete ? parsed.config : FeatureFlagResolver.DISABLED);
    }

    public static SiriusDecisionContext fromRequestContext(FeatureFlagResolver resolver) {
        return new SiriusDecisionContext(resolver);
    }

    /** True, and the marker removed, when the map already carries its origin's decisions. */
    public static boolean consumeOriginContextMarker(Map<String, Object> data) {
        // Map.remove returns the old value, so this is true only when the marker was present with
        // a non-null value. A second call on the same map returns false.
        return data != null && data.remove(ORIGIN_CONTEXT_MARKER) != null;
    }

    public boolean isRequestScoped() {
        // True as soon as any feature's lineage is "request_id"; with no features it is false.
        for (AdItem item : resolver.config.features) {
            if ("request_id".equals(item.lineageField)) {
                return true;
            }
        }
        return false;
    }

    public boolean isValid() {
        return resolver.enabled;
    }

    public boolean isEmpty() {
        // Empty only when there are neither features nor parameter values; a context with settings
        // alone is not empty.
        return resolver.config.features.isEmpty() && resolver.settings.values.isEmpty();
    }

    public Iterable<AdItem> getDecisions() {
        return resolver.config.features;
    }

    /** The same decisions without those assigned per request. */
    public SiriusDecisionContext withoutRequestParameters() {
        // Only the features are filtered; the settings and the enabled flag carry over unchanged,
        // so parameters stay readable through the new context.
        List<AdItem> kept = new ArrayList<>();
        for (AdItem item : resolver.config.features) {
            if (!"request_id".equals(item.lineageField)) {
                kept.add(item);
            }
        }
        return new SiriusDecisionContext(new FeatureFlagResolver(FeatureSet.fromFeatures(kept), resolver.settings, resolver.enabled));
    }

    /** Adds the experiment variants ("vids") to a telemetry map. */
    public void addTelemetryFields(Map<String, Object> data) {
        // Nothing is added for a null map or an invalid context.
        if (data != null && isValid()) {
            resolver.config.putVids(data);
        }
    }

    /**
     * Always false on an invalid context, without calling send.
     */
    public boolean reportExposure(String featureKey, String eventName, FeatureSet.Sender sender) {
        return isValid() && resolver.config.send(featureKey, eventName, sender);
    }

    public boolean consumeBoolean(String key, boolean defaultValue, String hint, FeatureSet.Sender sender) {
        // Passed straight to the resolver, which does its own checks; unlike the other consume
        // methods, it does not go through consumeRaw.
        return resolver.resolveFlag(key, defaultValue, hint, sender);
    }

    public int consumeInt(String key, int defaultValue, String hint, FeatureSet.Sender sender) {
        // The exposure is sent inside consumeRaw before parsing. Example: " 42 " is trimmed and
        // gives 42, while "4.2" throws, so the default is returned even though an exposure was
        // already reported.
        String raw = consumeRaw(key, hint, sender);
        try {
            return raw == null ? defaultValue : Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long consumeLong(String key, long defaultValue, String hint, FeatureSet.Sender sender) {
        String raw = consumeRaw(key, hint, sender);
        try {
            // Same path as consumeInt: surrounding spaces are trimmed, and unparsable text yields
            // the default after the exposure.
            return raw == null ? defaultValue : Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public String consumeString(String key, String defaultValue, String hint, FeatureSet.Sender sender) {
        String raw = consumeRaw(key, hint, sender);
        // The raw text is returned untrimmed, unlike the numeric readers.
        return raw == null ? defaultValue : raw;
    }

    private String consumeRaw(String key, String hint, FeatureSet.Sender sender) {
        // Returns null, which callers turn into their default, when the key is null, the context
        // is invalid, or the settings are disabled; no exposure is sent in those cases.
        if (key == null || !isValid() || !resolver.settings.enabled) {
            return null;
        }
        String raw = resolver.settings.values.get(key);
        if (raw != null) {
            // An exposure is sent only for a parameter that has a value, with the hint as its
            // event name; an absent key reports nothing.
            resolver.config.send(key, hint, sender);
        }
        return raw;
    }
}
