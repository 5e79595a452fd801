/*
 * Holds a validated, sorted set of ad feature entries, uses it to add vid lists to request
 * parameters, and sends each feature event at most once until it succeeds. Entries come in through
 * parse (JSON text), fromList or merge. parse and fromList check that featureKey, vid and the
 * layer/experiment/group triple map consistently, and merge runs the same checks. A conflict, a
 * null entry or a size limit breach yields DISABLED rather than a partial set. fromFeatures
 * applies the 32-id and 2048-byte caps and sorts. Fields are final; only each AdItem's per-event
 * attempt records change, through a compare-and-set state in send.
 */
package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeatureSet {

    /**
     * EMPTY has no features and stays enabled, so merging into it works; DISABLED also has no
     * features, but it turns any merge into DISABLED and makes putVids and send do nothing.
     */
    public static final FeatureSet EMPTY = new FeatureSet(Collections.emptyList(), true);
    public static final FeatureSet DISABLED = new FeatureSet(Collections.emptyList(), false);

    /**
     * Performs the actual delivery: true marks the attempt as sent, while false or a throw frees
     * it for a retry with the same eventId and time.
     */
    public interface Sender {
        boolean deliver(AdItem feature, String eventId, long eventTimeMs, String eventName);
    }

    public final List<AdItem> features;
    public final List<String> featureKeys;
    public final boolean enabled;
    public final String signature;

    public FeatureSet(List<AdItem> features, boolean enabled) {
        this.features = features;
        this.enabled = enabled;
        // Keys are deduplicated, then sorted, so the signature does not depend on order: vidKeys
        // [b, a, b] give featureKeys [a, b] and signature ["a","b"].
        Set<String> keys = new LinkedHashSet<>();
        for (AdItem feature : features) {
            keys.add(feature.vidKey());
        }
        ArrayList<String> orderedKeys = new ArrayList<>(keys);
        Collections.sort(orderedKeys);
        this.featureKeys = Collections.unmodifiableList(orderedKeys);
        this.signature = toJson(orderedKeys);
    }

    public static FeatureSet empty() {
        return EMPTY;
    }

    /**
     * A null list means nothing is configured, so EMPTY; a null element means malformed input, so
     * DISABLED.
     */
    public static FeatureSet fromList(List<AdItem> list) {
        if (list == null) {
            return EMPTY;
        }
        Map<String, AdItem> ordered = new LinkedHashMap<>();
        Map<String, AdItem> fullRows = new LinkedHashMap<>();
        Map<String, AdItem> eventRows = new LinkedHashMap<>();
        Map<String, AdItem> triples = new LinkedHashMap<>();
        for (AdItem feature : list) {
            if (feature == null) {
                return DISABLED;
            }
            // Three consistency checks: rows sharing a featureKey must pass sameFeature, rows
            // sharing a vid must pass sameVid, and one layer/experiment/group triple may map to
            // only one vid.
            AdItem previousEvent = fullRows.get(feature.featureKey);
            if (previousEvent != null && !previousEvent.sameFeature(feature)) {
                return DISABLED;
            }
            AdItem previousKey = eventRows.get(feature.vid);
            if (previousKey != null && !previousKey.sameVid(feature)) {
                return DISABLED;
            }
            AdItem previousTriple = triples.get(toKey(feature));
            if (previousTriple != null && !previousTriple.vid.equals(feature.vid)) {
                return DISABLED;
            }
            fullRows.put(feature.featureKey, feature);
            eventRows.put(feature.vid, feature);
            triples.put(toKey(feature), feature);
            // An equal uniqueKey keeps the last entry seen in the first one's position, since
            // LinkedHashMap.put on an existing key keeps its insertion order.
            ordered.put(feature.uniqueKey(), feature);
        }
        return fromFeatures(ordered.values());
    }

    public static FeatureSet fromFeatures(Collection<AdItem> values) {
        List<AdItem> result = new ArrayList<>();
        Set<String> ids = new LinkedHashSet<>();
        for (AdItem feature : values) {
            result.add(feature);
            ids.add(feature.vid);
        }
        // An empty input gives the shared EMPTY instance before any cap is checked.
        if (result.isEmpty()) {
            return EMPTY;
        }
        // The cap counts distinct vids, not entries: 40 entries sharing 10 vids pass.
        if (ids.size() > 32) {
            return DISABLED;
        }
        ArrayList<String> orderedIds = new ArrayList<>(ids);
        Collections.sort(orderedIds);
        // Measured on the sorted JSON text in UTF-8 bytes; for example, ["v1","v2"] is 11 bytes.
        if (toJson(orderedIds).getBytes(StandardCharsets.UTF_8).length > 2048) {
            return DISABLED;
        }
        // Ordering by layer, experiment, featureKey, vid and group makes equal inputs in any order
        // yield the same list.
        Collections.sort(result, sortComparator);
        return new FeatureSet(Collections.unmodifiableList(result), true);
    }

    public static FeatureSet parse(String rawJson) {
        if (rawJson == null || rawJson.trim().isEmpty()) {
            return EMPTY;
        }
        // Size is checked in UTF-8 bytes before parsing, so oversized text never reaches the JSON
        // parser.
        if (rawJson.getBytes(StandardCharsets.UTF_8).length > 16384) {
            return DISABLED;
        }
        try {
            // A parse error or a top level that is not an array lands in the catch and disables
            // the set.
            JSONArray array = new JSONArray(rawJson);
            List<AdItem> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    return DISABLED;
                }
                // feature_key is kept only if it is a string with no surrounding whitespace,
                // non-empty and at most 256 chars; " k " trims to "k", differs from the raw value,
                // and becomes null.
                Object rawKey = item.opt("feature_key");
                String featureKey = null;
                if (rawKey instanceof String) {
                    String key = (String) rawKey;
                    featureKey = key.trim();
                    if (!key.equals(featureKey) || featureKey.isEmpty() || featureKey.length() > 256) {
                        featureKey = null;
                    }
                }
                AdItem fixedEvent = AdItem.fromJson(item, featureKey);
                // A row that fromJson rejects disables the whole set instead of being skipped.
                if (fixedEvent == null) {
                    return DISABLED;
                }
                list.add(fixedEvent);
            }
            return fromList(list);
        } catch (Exception e) {
            return DISABLED;
        }
    }

    public final FeatureSet merge(FeatureSet external) {
        // A null or empty external keeps this set, unless external is disabled, which disables the
        // result.
        if (external == null || external.features.isEmpty()) {
            if (external != null && !external.enabled) {
                return DISABLED;
            }
            return this;
        }
        if (!this.enabled || !external.enabled) {
            return DISABLED;
        }
        // With nothing local to combine, external is returned as it is.
        if (this.features.isEmpty()) {
            return external;
        }
        Map<String, AdItem> ordered = new LinkedHashMap<>();
        Map<String, AdItem> fullRows = new LinkedHashMap<>();
        Map<String, AdItem> eventRows = new LinkedHashMap<>();
        Map<String, AdItem> triples = new LinkedHashMap<>();
        // Indexes are seeded with local entries; each external entry is checked against them and
        // against the external entries added before it.
        for (AdItem feature : this.features) {
            ordered.put(feature.uniqueKey(), feature);
            fullRows.put(feature.featureKey, feature);
            eventRows.put(feature.vid, feature);
            triples.put(toKey(feature), feature);
        }
        for (AdItem feature : external.features) {
            AdItem fullRow = fullRows.get(feature.featureKey);
            AdItem eventRow = eventRows.get(feature.vid);
            AdItem tripleRow = triples.get(toKey(feature));
            if ((fullRow != null && !fullRow.sameFeature(feature))
                    || (eventRow != null && !eventRow.sameVid(feature))
                    || (tripleRow != null && !tripleRow.vid.equals(feature.vid))) {
                return DISABLED;
            }
            // On a duplicate uniqueKey the local entry wins; only new entries are added and
            // indexed.
            if (!ordered.containsKey(feature.uniqueKey())) {
                ordered.put(feature.uniqueKey(), feature);
                fullRows.put(feature.featureKey, feature);
                eventRows.put(feature.vid, feature);
                triples.put(toKey(feature), feature);
            }
        }
        // The caps are applied again to the union, so two valid sets can merge into DISABLED.
        return fromFeatures(ordered.values());
    }

    /**
     * Combines this set's vidKey values (featureKeys) with any vids already in out and writes the
     * sorted JSON text back under vids, or removes that entry when the existing value is malformed
     * or the union is too large.
     */
    public final void putVids(Map<String, Object> out) {
        // A disabled or empty set leaves out untouched, including any existing vids.
        if (out == null || !this.enabled || this.features.isEmpty()) {
            return;
        }
        Set<String> vids = new LinkedHashSet<>(this.featureKeys);
        Object rawExternal = out.get("vids");
        if (rawExternal != null) {
            // An existing value must be a JSON array string of non-blank strings of at most 512
            // chars each; anything else removes vids.
            List<String> external = parseExternalVids(rawExternal);
            if (external == null) {
                out.remove("vids");
                return;
            }
            vids.addAll(external);
        }
        ArrayList<String> orderedVids = new ArrayList<>(vids);
        Collections.sort(orderedVids);
        String json = toJson(orderedVids);
        // Example: 20 local keys plus 15 new external ones give 35 > 32, so vids is removed, not
        // truncated.
        if (orderedVids.size() > 32 || json.getBytes(StandardCharsets.UTF_8).length > 2048) {
            out.remove("vids");
            return;
        }
        out.put("vids", json);
    }

    public final boolean send(String featureKey, String eventName, Sender sender) {
        if (!this.enabled || sender == null || featureKey == null || eventName == null) {
            return false;
        }
        // Both names are trimmed; the first feature whose featureKey equals the trimmed key is
        // used.
        String fixedKey = featureKey.trim();
        String fixedEvent = eventName.trim();
        if (fixedKey.isEmpty() || fixedEvent.isEmpty()) {
            return false;
        }
        AdItem feature = null;
        for (AdItem item : this.features) {
            if (fixedKey.equals(item.featureKey)) {
                feature = item;
                break;
            }
        }
        if (feature == null) {
            return false;
        }
        // A fresh id and time are built on each call but kept only if this event has no attempt
        // yet, so retries reuse the first eventId and time.
        AdItem.Attempt created = new AdItem.Attempt(
                "cev_v1_" + UUID.randomUUID().toString().replace("-", ""),
                System.currentTimeMillis());
        AdItem.Attempt previous = feature.attempts.putIfAbsent(fixedEvent, created);
        AdItem.Attempt attempt = previous != null ? previous : created;
        // 0 = 空闲，1 = 发送中，2 = 已发送
        if (!attempt.state.compareAndSet(0, 1)) {
            return false;
        }
        boolean delivered;
        try {
            delivered = sender.deliver(feature, attempt.eventId, attempt.eventTimeMs, fixedEvent);
        } catch (Throwable thrown) {
            // The attempt is reset to idle before rethrowing, so a later call can retry.
            attempt.state.compareAndSet(1, 0);
            throw thrown;
        }
        if (delivered) {
            // Sent is final: later sends of this event for this feature return false.
            attempt.state.set(2);
        } else {
            attempt.state.compareAndSet(1, 0);
        }
        return delivered;
    }

    private static List<String> parseExternalVids(Object raw) {
        try {
            JSONArray array;
            // Only a String is parsed; a List or any other object is rejected, not converted.
            if (raw instanceof String) {
                array = new JSONArray((String) raw);
            } else {
                return null;
            }
            List<String> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object value = array.opt(i);
                if (!(value instanceof String)) {
                    return null;
                }
                String vid = ((String) value).trim();
                if (vid.isEmpty() || vid.length() > 512) {
                    return null;
                }
                result.add(vid);
            }
            return result;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Key for the layer/experiment/group triple, joined with the U+001F control character.
     */
    public static String toKey(AdItem feature) {
        return feature.layer + "\u001f" + feature.experiment + "\u001f" + feature.group;
    }

    /**
     * Builds the compact JSON array text used for the signature and the size checks; callers sort
     * first.
     */
    public static String toJson(ArrayList<String> values) {
        JSONArray array = new JSONArray();
        for (String value : values) {
            array.put(value);
        }
        return array.toString();
    }

    /**
     * Total order over all five fields; a null field in either item throws NullPointerException
     * from compareTo.
     */
    public static final Comparator<AdItem> sortComparator = new Comparator<AdItem>() {
        @Override
        public final int compare(AdItem a, AdItem b) {
            int n = a.layer.compareTo(b.layer);
            if (n != 0) {
                return n;
            }
            n = a.experiment.compareTo(b.experiment);
            if (n != 0) {
                return n;
            }
            n = a.featureKey.compareTo(b.featureKey);
            if (n != 0) {
                return n;
            }
            n = a.vid.compareTo(b.vid);
            if (n != 0) {
                return n;
            }
            return a.group.compareTo(b.group);
        }
    };
}
