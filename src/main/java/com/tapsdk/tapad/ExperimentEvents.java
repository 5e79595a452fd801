/*
 * Builds and checks the property maps for experiment assignment, exposure and outcome events.
 * Builders never throw on a failed check; they return an empty map, so emptiness means no event.
 * Assignment and outcome ids are repeatable digests from sha256Hex, prefixed asg_v1_ and out_v1_,
 * and an exposure event reuses the assignment id. The validators expect os_type and the adn_did
 * and request_id keys that fillCommonFields writes, so fields are filled before validating.
 */
package com.tapsdk.tapad;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class ExperimentEvents {

    /**
     * Builds an assignment event from active experiment rules.
     * The first rule's product must match the product parameter, and
     * all rules must match the first one.
     */
    public static HashMap buildAssignmentEvent(
            List<AdItem> activeRules,
            String mediaId,
            String adnDid,
            String requestId,
            String product,
            long eventTimeMs) {
        // Each early exit returns an empty map; a null or blank product parameter trims to "" and
        // matches only a rule whose product is "".
        HashMap event = new HashMap<>();
        if (activeRules == null || activeRules.isEmpty()) {
            return event;
        }

        AdItem primaryRule = activeRules.get(0);
        if (!primaryRule.product.equals(trimOrEmpty(product))) return event;

        // Request-level assignment keys on the request id; any other unit keys on the device id,
        // and a blank key means no event.
        String assignmentKey = "request_id".equals(primaryRule.assignmentUnit)
                ? trimOrEmpty(requestId)
                : trimOrEmpty(adnDid);
        if (assignmentKey.isEmpty()) {
            return event;
        }
        ArrayList featureKeys = new ArrayList();
        for (int i = 0; i < activeRules.size(); i++) {
            AdItem rule = activeRules.get(i);
            // One null or mismatched rule discards the whole event; the first pass compares the
            // primary rule with itself.
            if (rule == null || !rule.matches(primaryRule)) {
                return new HashMap();
            }
            if (!featureKeys.contains(rule.featureKey)) featureKeys.add(rule.featureKey);
        }
        // With duplicates dropped and the keys sorted, rules with keys b, a, b give ["a","b"] and
        // feature_key a, whatever the rule order.
        Collections.sort(featureKeys);
        JSONArray featureKeysJson = new JSONArray();
        for (int i = 0; i < featureKeys.size(); i++) {
            featureKeysJson.put((String) featureKeys.get(i));
        }

        // The same vid, media id, unit and key always yield the same id, used as both event_id and
        // assignment_id.
        String eventId = buildAssignmentId(primaryRule, mediaId, assignmentKey);
        event.put("event_id", eventId);
        event.put("assignment_id", eventId);
        event.put("experiment_id", primaryRule.experimentId);
        event.put("vid", primaryRule.vid);
        event.put("feature_key", featureKeys.get(0));
        event.put("feature_keys", featureKeysJson.toString());
        event.put("assignment_unit", primaryRule.assignmentUnit);
        event.put("assignment_key", assignmentKey);
        event.put("event_time_ms", eventTimeMs);
        event.put("media_id", trimOrEmpty(mediaId));
        event.put("product", primaryRule.product);
        // adn_did is added only when non-blank, and request_id only for request-level assignment.
        if (!trimOrEmpty(adnDid).isEmpty()) event.put("adn_did", trimOrEmpty(adnDid));
        if ("request_id".equals(primaryRule.assignmentUnit)) {
            event.put("request_id", assignmentKey);
        }
        return event;
    }

    /**
     * Accepts only maps with os_type android, a non-blank product, a media_id that trims and
     * parses to a positive number (" 42 " passes, "0" and "abc" fail) and both adn_did and
     * request_id keys present, blank or not.
     */
    public static boolean isValidAssignmentEvent(Map<String, Object> properties) {
        if (properties == null) return false;
        if (!"android".equals(String.valueOf(properties.get("os_type")))) return false;
        if (!hasValue(properties.get("product"))) return false;
        Object mediaId = properties.get("media_id");
        boolean mediaOk = false;
        if (hasValue(mediaId)) {
            try { mediaOk = Long.parseLong(String.valueOf(mediaId).trim()) > 0L; }
            catch (NumberFormatException ignored) {}
        }
        if (!mediaOk) return false;
        if (!properties.containsKey("adn_did") || !properties.containsKey("request_id")) {
            return false;
        }
        // Only the id named by assignment_unit must be non-blank: request_id for request-level
        // assignment, adn_did otherwise.
        return hasValue("request_id".equals(String.valueOf(properties.get("assignment_unit")))
                ? properties.get("request_id") : properties.get("adn_did"));
    }

    /**
     * Builds an exposure event with experiment metadata.
     */
    public static HashMap buildExposureEvent(
            AdItem rule,
            String assignmentId,
            long eventTimeMs,
            String exposurePoint) {
        // A blank assignment id or exposure point yields an empty map; the assignment id becomes
        // event_id, linking the exposure to its assignment.
        HashMap event = new HashMap<>();
        if (trimOrEmpty(assignmentId).isEmpty() || trimOrEmpty(exposurePoint).isEmpty()) {
            return event;
        }
        event.put("event_id", trimOrEmpty(assignmentId));
        event.put("experiment_id", rule.experimentId);
        event.put("vid", rule.vid);
        event.put("feature_key", rule.featureKey);
        event.put("assignment_unit", rule.assignmentUnit);
        event.put("exposure_point", trimOrEmpty(exposurePoint));
        event.put("event_time_ms", eventTimeMs);
        return event;
    }

    /**
     * Builds on the assignment checks, then requires an out_v1_ event id, non-blank request_id and
     * adn_did, a vid list that normalizes to non-empty and one of five outcome types.
     */
    public static boolean isValidOutcomeEvent(Map<String, Object> properties) {
        if (properties == null || !isValidAssignmentEvent(properties)) return false;
        if (!hasValue(properties.get("event_id"))
                || !String.valueOf(properties.get("event_id")).startsWith("out_v1_")) {
            return false;
        }
        if (!hasValue(properties.get("request_id"))
                || !hasValue(properties.get("adn_did"))
                || normalizeVidList(properties.get("vids")).isEmpty()) {
            return false;
        }
        String outcomeType = trimOrEmpty(String.valueOf(properties.get("outcome_type")));
        if (!("request".equals(outcomeType)
                || "load_result".equals(outcomeType)
                || "shown".equals(outcomeType)
                || "valid_exposure".equals(outcomeType)
                || "click".equals(outcomeType))) {
            return false;
        }
        // A load_result outcome also needs result filled, no_fill or error; other types ignore
        // result.
        return !"load_result".equals(String.valueOf(properties.get("outcome_type")))
                || "filled".equals(String.valueOf(properties.get("result")))
                || "no_fill".equals(String.valueOf(properties.get("result")))
                || "error".equals(String.valueOf(properties.get("result")));
    }

    /**
     * Reads ids, vids and optional fields from the source map under primary or fallback keys,
     * returning an empty map on an unknown outcome type or a missing required field.
     */
    public static HashMap buildOutcomeEvent(
            HashMap source,
            String product,
            String outcomeType,
            long eventTimeMs) {
        HashMap event = new HashMap();
        String normalizedOutcomeType = trimOrEmpty(outcomeType);
        if (!("request".equals(normalizedOutcomeType)
                || "load_result".equals(normalizedOutcomeType)
                || "shown".equals(normalizedOutcomeType)
                || "valid_exposure".equals(normalizedOutcomeType)
                || "click".equals(normalizedOutcomeType))) {
            return event;
        }
        String normalizedProduct = trimOrEmpty(product);
        // A missing key and a null value both give ""; anything else becomes its trimmed string
        // form.
        String mediaId = trimOrEmpty(source.containsKey("media_id")
                ? source.get("media_id") == null ? "" : String.valueOf(source.get("media_id"))
                : "");
        String adnDid = trimOrEmpty(source.containsKey("adn_did")
                ? source.get("adn_did") == null ? "" : String.valueOf(source.get("adn_did"))
                : "");
        String requestId = "";
        // request_id wins; ad_request_id is used only when request_id is null or blank, and the
        // track id loop follows the same rule.
        for (String key : new String[]{"request_id", "ad_request_id"}) {
            Object value = source.get(key);
            if (value != null) { requestId = trimOrEmpty(String.valueOf(value));
                if (!requestId.isEmpty()) break; }
        }
        String trackId = "";
        for (String key : new String[]{"track_id", "ad_track_id"}) {
            Object value = source.get(key);
            if (value != null) { trackId = trimOrEmpty(String.valueOf(value));
                if (!trackId.isEmpty()) break; }
        }
        String vids = normalizeVidList(source.get("vids"));
        boolean productRequiresAttribution = "adn".equals(normalizedProduct)
                || "mediation".equals(normalizedProduct);
        boolean mediaIdValid = false;
        if (hasValue(mediaId)) {
            try { mediaIdValid = Long.parseLong(String.valueOf(mediaId).trim()) > 0L; }
            catch (NumberFormatException ignored) {}
        }
        // Only products adn and mediation qualify, and they need a positive numeric media id plus
        // non-blank device id, request id and vid list; the track id stays optional.
        if (!productRequiresAttribution || !mediaIdValid || adnDid.isEmpty()
                || requestId.isEmpty() || vids.isEmpty()) return event;
        String loadResultStr = trimOrEmpty(outcomeType);
        String resultVal = null;
        Object r = source.get("result");
        if (r != null) resultVal = trimOrEmpty(String.valueOf(r));
        if (resultVal == null) resultVal = "";
        boolean needResult = "load_result".equals(loadResultStr);
        if (needResult && !"filled".equals(resultVal)
                && !"no_fill".equals(resultVal)
                && !"error".equals(resultVal)) return event;
        // The id digests a fixed tag with product, media id, device id, request id, track id, vids
        // and outcome type, so one outcome reported twice gets the same event_id; a blank track id
        // still enters as a zero-length part.
        event.put("event_id", "out_v1_" + sha256Hex(new String[]{
                "dirichlet.outcome.v1",
                trimOrEmpty(normalizedProduct),
                trimOrEmpty(mediaId),
                trimOrEmpty(adnDid),
                trimOrEmpty(requestId),
                trimOrEmpty(trackId),
                trimOrEmpty(vids),
                trimOrEmpty(loadResultStr)}));
        event.put("event_time_ms", eventTimeMs);
        event.put("product", normalizedProduct);
        event.put("media_id", mediaId);
        event.put("adn_did", adnDid);
        event.put("request_id", requestId);
        event.put("vids", vids);
        event.put("outcome_type", loadResultStr);
        if (!trackId.isEmpty()) event.put("track_id", trackId);
        // Optional fields take the first alias holding a usable value and are left out when none
        // does.
        copyFirstPresent(event, "space_id", source, "space_id", "ad_space_id");
        copyFirstPresent(event, "ad_type", source, "ad_type", "ad_space_type");
        // Result, error code and latency belong only to load_result events; latency falls back to
        // the delay key.
        if (needResult) {
            event.put("result", resultVal);
            copyFirstPresent(event, "error_code", source, "error_code");
            copyFirstPresent(event, "load_latency_ms", source, "load_latency_ms", "delay");
        }
        return event;
    }

    /**
     * vid and assignment unit go in untrimmed while media id and key are trimmed, so a padded vid
     * gives a different id.
     */
    public static String buildAssignmentId(
            AdItem rule,
            String mediaId,
            String assignmentKey) {
        return "asg_v1_" + sha256Hex(new String[]{
                "dirichlet.assignment.v1",
                rule.vid,
                trimOrEmpty(mediaId),
                rule.assignmentUnit,
                trimOrEmpty(assignmentKey)});
    }

    /**
     * Returns a canonical JSON array string, or "" for anything that is not a string holding a
     * valid list, including a parse failure.
     */
    public static String normalizeVidList(Object value) {
        if (!(value instanceof String)) return "";
        try {
            JSONArray source = new JSONArray((String) value);
            if (source.length() == 0 || source.length() > 32) return "";
            ArrayList normalized = new ArrayList();
            for (int i = 0; i < source.length(); i++) {
                Object item = source.opt(i);
                if (!(item instanceof String)) return "";
                String vid = trimOrEmpty((String) item);
                // Besides a count of 1 to 32, each entry must be a string, non-blank after
                // trimming, at most 512 characters and distinct from earlier trimmed entries; one
                // bad entry rejects the whole list.
                if (vid.isEmpty() || vid.length() > 512 || normalized.contains(vid)) {
                    return "";
                }
                normalized.add(vid);
            }
            // Sorting makes the list, and every digest built from it, independent of input order:
            // [" b","a"] becomes ["a","b"].
            Collections.sort(normalized);
            JSONArray sorted = new JSONArray();
            for (int i = 0; i < normalized.size(); i++) {
                sorted.put((String) normalized.get(i));
            }
            String result = sorted.toString();
            // The serialized form must fit in 2048 UTF-8 bytes.
            return result.getBytes(StandardCharsets.UTF_8).length <= 2048 ? result : "";
        } catch (Exception ignored) {
            return "";
        }
    }

    public static String trimOrEmpty(String value) {
        if (value == null) return "";
        return value.trim();
    }

    public static String sha256Hex(String[] parts) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (int partIndex = 0; partIndex < parts.length; partIndex++) {
                byte[] value = parts[partIndex].getBytes(StandardCharsets.UTF_8);
                // Each part is prefixed with its 4-byte big-endian length.
                final int length = value.length;
                // Without the prefix, parts ab, c and a, bc would feed the same bytes; with it
                // they hash differently.
                digest.update((byte) ((length >>> 24) & 0xff));
                digest.update((byte) ((length >>> 16) & 0xff));
                digest.update((byte) ((length >>> 8) & 0xff));
                digest.update((byte) (length & 0xff));
                digest.update(value);
            }
            byte[] bytes = digest.digest();
            StringBuilder result = new StringBuilder();
            // Only the first 16 of the 32 digest bytes are kept, giving 32 hex characters.
            for (int i = 0; i < 16; i++) {
                result.append(String.format("%02x", bytes[i] & 0xff));
            }
            return result.toString();
        } catch (Exception e) {
            throw new IllegalStateException("SHA-256 unavailable", e);
        }
    }

    /**
     * os_type, event_source and product are always overwritten, while media_id, adn_did and
     * request_id are filled in only when missing; a null map is left alone.
     */
    public static void fillCommonFields(String product, String mediaId, String adnDid,
                                         Map properties) {
        if (properties == null) return;
        properties.put("os_type", "android");
        properties.put("event_source", "client_countly");
        properties.put("product", trimOrEmpty(product));
        String normalizedMediaId = trimOrEmpty(mediaId);
        if (!hasValue(properties.get("media_id")) && !normalizedMediaId.isEmpty()) {
            properties.put("media_id", normalizedMediaId);
        }
        String normalizedAdnDid = trimOrEmpty(adnDid);
        // adn_did is written even as "", so the key exists for the validators, and request_id
        // below is ensured the same way.
        if (!hasValue(properties.get("adn_did"))) {
            properties.put("adn_did", normalizedAdnDid);
        }
        if (!properties.containsKey("request_id") || properties.get("request_id") == null) {
            properties.put("request_id", "");
        }
    }

    public static void copyFirstPresent(HashMap target, String targetKey,
                                                 HashMap source, String... sourceKeys) {
        for (int i = 0; i < sourceKeys.length; i++) {
            Object value = source.get(sourceKeys[i]);
            // A non-string value counts as present whatever it holds, so a number 0 is copied; a
            // string must be non-blank.
            if (value != null && (!(value instanceof String)
                    || !trimOrEmpty((String) value).isEmpty())) {
                target.put(targetKey, value);
                break;
            }
        }
    }

    /**
     * Works on the string form, so any non-null number counts and a blank string does not.
     */
    public static boolean hasValue(Object value) {
        return value != null && !String.valueOf(value).trim().isEmpty();
    }
}
