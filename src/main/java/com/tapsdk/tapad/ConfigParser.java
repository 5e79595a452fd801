/*
 * Turns a flat string map of remote config into a ParseResult. Entries are parsed in sorted key
 * order. Plain values pass through unchanged, while JSON values carrying a "_sirius" object become
 * experiment entries, filtered to the given product and assignment unit. Entries are then checked
 * for conflicting experiments and against count and byte-size limits, merged into a FeatureSet,
 * and revalidated as ConfigValues before FeatureFlagResolver.create builds the result. Almost
 * every failure returns an incomplete result with FeatureFlagResolver.ENABLED and an empty map
 * rather than a partial one.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigParser {
    /**
     * MAX_ENTRIES is a count of entries. The other three limits are sizes as measured by
     * ConfigValues.measureSize.
     */
    private static final int MAX_ENTRIES = 64;
    private static final int MAX_KEY_SIZE = 256;
    private static final int MAX_VALUE_SIZE = 8192;
    private static final int MAX_TOTAL_SIZE = 16384;

    @SuppressWarnings("unchecked")
    public static ParseResult parseConfig(Map<String, String> rawConfig, String product, String assignmentUnit) {
        // Null or empty input yields EMPTY, which is marked complete.
        if (rawConfig == null || rawConfig.isEmpty()) return ParseResult.EMPTY;

        // Check for null keys
        ArrayList<String> sortedKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : rawConfig.entrySet()) {
            String k = entry.getKey();
            // A null key fails the whole map. It has to be caught before sorting, since
            // Collections.sort in natural order would throw on a null.
            if (k == null) return new ParseResult(FeatureFlagResolver.ENABLED, Collections.emptyMap(), 1, false);
            sortedKeys.add(k);
        }
        // Sorting makes the parse order, and the order of values in the result, independent of the
        // input map's iteration order.
        Collections.sort(sortedKeys);

        // Iterate entries in sorted key order
        ArrayList<ConfigEntry> items = new ArrayList<>();
        for (String key : sortedKeys) {
            String value = rawConfig.get(key);
            ConfigEntry item = parseEntry(key, value, product, assignmentUnit);
            // A single malformed entry fails the whole parse. Skipped entries are dropped
            // silently: those for another product or assignment unit, and the
            // "sirius_client_config" key.
            if (item == null) return new ParseResult(FeatureFlagResolver.ENABLED, Collections.emptyMap(), 1, false);
            if (item.skipped) continue;
            items.add(item);
        }

        // Conflict detection
        HashMap<String, List<ConfigEntry>> byExpId = new HashMap<>();
        HashMap<String, List<ConfigEntry>> byConflictKey = new HashMap<>();
        for (ConfigEntry item : items) {
            if (item.experiment == null) continue;
            String expId = item.experiment.experimentId;
            List<ConfigEntry> list = byExpId.get(expId);
            if (list == null) { list = new ArrayList<>(); byExpId.put(expId, list); }
            list.add(item);

            // Product and assignment unit are joined with the U+001F separator. This keeps product
            // "ab" with unit "c" apart from product "a" with unit "bc".
            String ck = item.experiment.product + "\u001F" + item.experiment.assignmentUnit;
            list = byConflictKey.get(ck);
            if (list == null) { list = new ArrayList<>(); byConflictKey.put(ck, list); }
            list.add(item);
        }

        HashSet<ConfigEntry> conflicting = new HashSet<>();
        // There are two kinds of conflict. In the first, one experiment id carries differing
        // definitions according to AdItem.sameAs. In the second, one product and unit pair is
        // claimed by different experiment ids; for example, keys A and B both with product adn,
        // one under id e1 and one under e2, flag both entries.
        for (List<ConfigEntry> group : byExpId.values()) {
            AdItem first = group.get(0).experiment;
            for (ConfigEntry item : group) {
                if (!first.sameAs(item.experiment)) { conflicting.addAll(group); break; }
            }
        }
        for (List<ConfigEntry> group : byConflictKey.values()) {
            String expId = group.get(0).experiment.experimentId;
            for (ConfigEntry item : group) {
                if (!expId.equals(item.experiment.experimentId)) { conflicting.addAll(group); break; }
            }
        }

        // Any conflict fails the whole parse, and the result carries no values.
        if (!conflicting.isEmpty()) {
            return new ParseResult(FeatureFlagResolver.ENABLED, Collections.emptyMap(), 0 + conflicting.size(), false);
        }

        // Build config values + experiment set
        LinkedHashMap<String, String> configPairs = new LinkedHashMap<>();
        LinkedHashMap<String, String> rawPairs = new LinkedHashMap<>();
        FeatureSet paramSet = FeatureSet.EMPTY;
        int totalInvalid = 0;
        int totalSize = 0;
        int totalRawSize = 0;

        for (ConfigEntry item : items) {
            if (conflicting.contains(item)) { totalInvalid++; continue; }
            int keyBytes = ConfigValues.measureSize(item.key);
            int valBytes = ConfigValues.measureSize(item.value);
            int rawBytes = ConfigValues.measureSize(item.rawValue);
            // Both the cleaned value and the raw value must fit. With 16000 bytes already counted,
            // a 10-byte key with a 400-byte value reaches 16410, which exceeds 16384 and fails.
            // The 65th accepted entry fails the count limit.
            if (keyBytes > MAX_KEY_SIZE || valBytes > MAX_VALUE_SIZE || rawBytes > MAX_VALUE_SIZE
                    || configPairs.size() >= MAX_ENTRIES
                    || totalSize + keyBytes + valBytes > MAX_TOTAL_SIZE
                    || totalRawSize + keyBytes + rawBytes > MAX_TOTAL_SIZE) {
                totalInvalid++;
                return new ParseResult(FeatureFlagResolver.ENABLED, Collections.emptyMap(), totalInvalid, false);
            }
            if (item.experiment != null) {
                // Experiments are merged one at a time. The parse fails as soon as a merge leaves
                // the set not enabled.
                paramSet = paramSet.merge(FeatureSet.fromList(Collections.singletonList(item.experiment)));
                if (!paramSet.enabled) { totalInvalid++; return new ParseResult(FeatureFlagResolver.ENABLED, Collections.emptyMap(), totalInvalid, false); }
            }
            configPairs.put(item.key, item.value);
            rawPairs.put(item.key, item.rawValue);
            totalSize += keyBytes + valBytes;
            totalRawSize += keyBytes + rawBytes;
        }

        // Validate the collected config values
        ConfigValues configValues = ConfigValues.EMPTY; // default
        // A second pass checks only the cleaned values. It rejects null values and blank keys and
        // reapplies the per-entry, count and total limits. Failure gives ConfigValues.INVALID, and
        // an empty map stays EMPTY.
        if (!configPairs.isEmpty()) {
            LinkedHashMap<String, String> validated = new LinkedHashMap<>();
            int vs = 0;
            boolean ok = true;
            for (Map.Entry<String, String> e : configPairs.entrySet()) {
                String k = e.getKey(); String v = e.getValue();
                if (k == null || v == null || k.trim().isEmpty()) { ok = false; break; }
                int kb = ConfigValues.measureSize(k);
                int vb = ConfigValues.measureSize(v);
                if (kb > MAX_KEY_SIZE || vb > MAX_VALUE_SIZE) { ok = false; break; }
                vs += kb + vb;
                if (validated.size() >= MAX_ENTRIES || vs > MAX_TOTAL_SIZE) { ok = false; break; }
                validated.put(k, v);
            }
            configValues = ok ? (validated.isEmpty() ? ConfigValues.EMPTY : new ConfigValues(Collections.unmodifiableMap(validated), true))
                    : ConfigValues.INVALID;
        }

        if (!configValues.complete) return new ParseResult(FeatureFlagResolver.ENABLED, Collections.emptyMap(), configPairs.size() + totalInvalid, false);

        // Build final experiment result
        FeatureFlagResolver experimentResult = FeatureFlagResolver.create(paramSet, configValues);
        // The result map holds the raw values. The cleaned values reach callers only through the
        // resolver.
        return new ParseResult(experimentResult, rawPairs, totalInvalid, true);
    }

    /**
     * Returns null for a malformed entry. Returns a skipped ConfigEntry for one meant for another
     * product or assignment unit. Otherwise returns an entry whose value is the cleaned string.
     */
    private static ConfigEntry parseEntry(String key, String rawValue, String product, String assignmentUnit) {
        if (key == null || key.trim().isEmpty() || rawValue == null) return null;
        // This key is skipped whatever its non-null value is.
        if ("sirius_client_config".equals(key)) return new ConfigEntry();

        String trimmed = rawValue.trim();
        // Values that do not start with "{" after trimming, such as "42" or "[1]", are kept
        // verbatim as plain config with no experiment.
        if (!trimmed.startsWith("{")) {
            return new ConfigEntry(key, rawValue, rawValue, null);
        }

        JSONObject json;
        try {
            json = new JSONObject(trimmed);
        } catch (Exception e) {
            // Unparsable text is treated as plain config, unless it contains the quoted "_sirius"
            // key; in that case it counts as a broken experiment.
            if (trimmed.contains("\"_sirius\"")) return null;
            return new ConfigEntry(key, rawValue, rawValue, null);
        }

        if (!json.has("_sirius")) {
            return new ConfigEntry(key, rawValue, rawValue, null);
        }
        // A sirius entry whose key has leading/trailing whitespace is rejected
        if (!key.equals(key.trim())) return null;

        Object value = json.opt("_sirius");
        if (!(value instanceof JSONObject)) return null;
        // The outer object must hold exactly two fields: "_sirius" and "value".
        if (!json.has("value") || json.length() != 2) return null;

        // Validate sirius sub-fields
        JSONObject sub = (JSONObject) value;
        String prod = null;
        if (sub != null) {
            Object p = sub.opt("product");
            if (p instanceof String) {
                String s = (String) p;
                // Only exact "adn" or "mediation" is accepted. Padded forms such as " adn" leave
                // prod null and reject the entry.
                if (s.equals(s.trim()) && ("adn".equals(s) || "mediation".equals(s))) prod = s;
            }
        }
        if (prod == null) return null;
        // The product is compared before the field-count checks. An entry for another product is
        // therefore skipped even if its other fields would be rejected.
        if (!product.equals(prod)) return new ConfigEntry(); // different product, skip

        // The object needs exactly these five fields. "v" must be an integral 1, so a parsed 1.0
        // is rejected.
        if (sub.length() != 5) return null;
        if (!sub.has("v") || !sub.has("experiment_id") || !sub.has("vid") || !sub.has("assignment_unit") || !sub.has("product")) return null;
        Object vv = sub.opt("v");
        if (!(vv instanceof Integer) && !(vv instanceof Long) || ((Number) vv).longValue() != 1L) return null;

        AdItem experiment = AdItem.fromJson(sub, key);
        if (experiment == null) return null;
        // A null assignmentUnit accepts an experiment of any unit.
        if (assignmentUnit != null && !assignmentUnit.equals(experiment.assignmentUnit)) return new ConfigEntry(); // different assignment unit, skip

        // Validate the actual value
        Object val = json.opt("value");
        String cleanVal;
        // Each value type is turned into a string. JSON null becomes "null", true becomes "true",
        // and a nested object or array becomes its JSON text. NaN or infinite numbers, and any
        // other type, reject the entry.
        if (val == JSONObject.NULL) cleanVal = "null";
        else if (val == null) cleanVal = null;
        else if (val instanceof String) cleanVal = (String) val;
        else if (val instanceof JSONObject || val instanceof JSONArray) cleanVal = val.toString();
        else if (val instanceof Boolean) cleanVal = String.valueOf(val);
        else if (val instanceof Number) {
            double d = ((Number) val).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) cleanVal = null;
            else cleanVal = String.valueOf(val);
        }
        else cleanVal = null;
        if (cleanVal == null) return null;
        return new ConfigEntry(key, cleanVal, rawValue, experiment);
    }

    public static final class ParseResult {
        /**
         * EMPTY is the only ready-made result that is marked complete.
         */
        public static final ParseResult EMPTY = new ParseResult(FeatureFlagResolver.ENABLED, Collections.emptyMap(), 0, true);

        public final FeatureFlagResolver config;
        public final Map<String, String> values;
        public final boolean complete;

        /**
         * A null config is replaced by defaultInstance. The values are copied in insertion order
         * into an unmodifiable map, so later changes to the caller's map do not show through.
         */
        public ParseResult(FeatureFlagResolver config, Map<String, String> values, int count, boolean complete) {
            this.config = config != null ? config : FeatureFlagResolver.defaultInstance();
            this.values = java.util.Collections.unmodifiableMap(new java.util.LinkedHashMap<>(values));
            this.complete = complete;
        }
    }

    public static final class ConfigEntry {
        public final String key;
        public final String value;
        public final String rawValue;
        public final AdItem experiment;
        public final boolean skipped;

        /**
         * Marks an entry to be dropped. Its empty strings are never read, because parseConfig
         * skips it before use.
         */
        public ConfigEntry() {
            this.key = ""; this.value = ""; this.rawValue = ""; this.experiment = null; this.skipped = true;
        }

        public ConfigEntry(String key, String value, String rawValue, AdItem experiment) {
            this.key = key; this.value = value; this.rawValue = rawValue; this.experiment = experiment; this.skipped = false;
        }
    }
}
