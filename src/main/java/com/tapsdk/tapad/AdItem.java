/*
 * Models one experiment assignment read from JSON and compares assignments for consistency.
 * fromJson checks and normalizes the fields, and the comparison methods test whether rows agree.
 * uniqueKey and vidKey give the keys under which an assignment is stored or listed. attempts holds
 * the per-event send state shared by whoever reports outcomes, with Attempt.state changed
 * atomically.
 */
package com.tapsdk.tapad;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * One experiment assignment of a "_sirius" entry: which experiment and variant (vid) a feature
 * key is in, for which product and assignment unit. experiment is the experiment id; layer and
 * group are optional and default to "".
 */
public final class AdItem {
    public final String experimentId;
    public final String vid;
    public final String assignmentUnit;
    public final String product;
    public final String featureKey;
    public final String layer;
    public final String experiment;
    public final String group;
    /** Items keyed by request id are assigned per request, others per device (adn_did). */
    public final String lineageField;
    /** Outcome sends per event name; one attempt is reused until delivered. */
    public final ConcurrentMap<String, Attempt> attempts = new ConcurrentHashMap<>();

    public AdItem(String experimentId, String vid, String assignmentUnit, String product, String featureKey,
                  String layer, String group) {
        this.experimentId = experimentId;
        this.vid = vid;
        this.assignmentUnit = assignmentUnit;
        this.product = product;
        this.featureKey = featureKey;
        this.layer = layer;
        // experiment always repeats experimentId, and lineageField repeats assignmentUnit.
        this.experiment = experimentId;
        this.group = group;
        this.lineageField = assignmentUnit;
    }

    /**
     * Reads experiment_id, vid, assignment_unit and product (strings, or whole numbers for the
     * ids), plus optional layer and group. Returns null when one is missing or blank, or when
     * featureKey is null.
     */
    public static AdItem fromJson(JSONObject json, String featureKey) {
        if (json == null || featureKey == null) {
            return null;
        }
        // text turns strings and whole numbers into trimmed text and anything else into null, so
        // experiment_id 123 reads as "123", while 1.5 or a missing key rejects the item.
        String experimentId = text(json.opt("experiment_id"));
        String vid = text(json.opt("vid"));
        String assignmentUnit = text(json.opt("assignment_unit"));
        String product = text(json.opt("product"));
        if (experimentId == null || vid == null || assignmentUnit == null || product == null) {
            return null;
        }
        // An absent layer or group becomes "", but one that is present and blank or not text
        // rejects the whole item.
        String layer = json.has("layer") ? text(json.opt("layer")) : "";
        String group = json.has("group") ? text(json.opt("group")) : "";
        if (layer == null || group == null) {
            return null;
        }
        return new AdItem(experimentId, vid, assignmentUnit, product, featureKey, layer, group);
    }

    private static String text(Object value) {
        String s = null;
        if (value instanceof String) {
            s = ((String) value).trim();
        } else if (value instanceof Integer || value instanceof Long) {
            s = String.valueOf(value);
        }
        return s == null || s.isEmpty() ? null : s;
    }

    /** The same experiment and variant, whatever the feature key. */
    public boolean sameAs(AdItem other) {
        // Items built by fromJson have all six compared fields non-null, which these equals calls
        // rely on.
        return other != null && experimentId.equals(other.experimentId) && vid.equals(other.vid)
                && assignmentUnit.equals(other.assignmentUnit) && product.equals(other.product)
                && layer.equals(other.layer) && group.equals(other.group);
    }

    public boolean matches(AdItem other) {
        // matches and sameVid give exactly the answer of sameAs.
        return sameAs(other);
    }

    /** Rows of one feature key must be the same assignment. */
    public boolean sameFeature(AdItem other) {
        return sameAs(other) && featureKey.equals(other.featureKey);
    }

    /** Rows of one vid must belong to the same experiment. */
    public boolean sameVid(AdItem other) {
        return sameAs(other);
    }

    public String uniqueKey() {
        return featureKey + "\u001f" + vid;
    }

    /** The entry of this assignment in a "vids" list. */
    public String vidKey() {
        return vid;
    }

    /**
     * state is an AtomicInteger, so several threads can change it without a lock.
     */
    public static final class Attempt {
        public final String eventId;
        public final long eventTimeMs;
        /** 0 idle, 1 sending, 2 sent. */
        public final AtomicInteger state = new AtomicInteger(0);

        public Attempt(String eventId, long eventTimeMs) {
            this.eventId = eventId;
            this.eventTimeMs = eventTimeMs;
        }
    }
}
