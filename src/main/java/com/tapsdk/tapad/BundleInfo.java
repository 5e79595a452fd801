/*
 * Turns a JSON array of plugin bundle descriptions into immutable BundleInfo records. parseList
 * hands each array object to parse, which checks the fields in a fixed order and returns null at
 * the first bad one. Invalid items are skipped without affecting the others. Null or empty input,
 * or any exception while reading the array, yields an empty list.
 */
package com.tapsdk.tapad;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件包结构化描述，由 JSON 数组解析得到。
 * 校验失败的项目会返回 null，不影响同批次其他 bundle。
 */
public final class BundleInfo {
    /**
     * Exactly 64 lowercase hex characters. It is used for both the digest and the host
     * compatibility id.
     */
    public static final Pattern SHA256_PATTERN = Pattern.compile("[0-9a-f]{64}");

    public final String bundleId;
    public final String url;
    public final long bundleVersionCode;
    public final String sha256;
    public final long sizeBytes;
    public final int minSdkVersionCode;
    public final int maxSdkVersionCode;
    public final String hostCompatibilityId;

    public BundleInfo(String bundleId,
                      String url,
                      long bundleVersionCode,
                      String sha256,
                      long sizeBytes,
                      int minSdkVersionCode,
                      int maxSdkVersionCode,
                      String hostCompatibilityId) {
        this.bundleId = bundleId;
        this.url = url;
        this.bundleVersionCode = bundleVersionCode;
        this.sha256 = sha256;
        this.sizeBytes = sizeBytes;
        this.minSdkVersionCode = minSdkVersionCode;
        this.maxSdkVersionCode = maxSdkVersionCode;
        this.hostCompatibilityId = hostCompatibilityId;
    }

    /**
     * 解析单个 bundle JSON 项。任一字段非法时返回 null。
     */
    public static BundleInfo parse(JSONObject item) {
        String bundleId = item.optString("id", "");
        if (!isValidBundleId(bundleId)) return null;
        long bundleVersionCode = item.optLong("bundle_version_code", 0L);
        // A missing key defaults to 0, so a version code is required.
        if (bundleVersionCode <= 0L) return null;
        String url = item.optString("url", "");
        if (!isValidBundleUrl(url)) return null;
        // Lowercasing first lets an uppercase digest pass the lowercase-only pattern.
        String sha256 = item.optString("sha256", "").toLowerCase();
        if (!SHA256_PATTERN.matcher(sha256).matches()) return null;
        long sizeBytes = item.optLong("size_bytes", 0L);
        // Accepts 1 byte up to 16 MiB (16777216 bytes) inclusive.
        if (sizeBytes <= 0L || sizeBytes > 16 * 1024 * 1024L) return null;
        // Only Integer or Long JSON values count, so a quoted "5" or 5.0 gives null and rejects
        // the item.
        Integer minSdk = readInt(item.opt("min_sdk_version_code"));
        Integer maxSdk = readInt(item.opt("max_sdk_version_code"));
        // Both bounds are required and may be equal; for example, min 3 and max 3 is accepted.
        if (minSdk == null || maxSdk == null || minSdk > maxSdk) return null;
        String hostId = item.optString("host_compatibility_id", "");
        // Unlike the digest, this is not lowercased, so uppercase hex is rejected.
        if (!SHA256_PATTERN.matcher(hostId).matches()) return null;

        return new BundleInfo(bundleId, url, bundleVersionCode, sha256, sizeBytes, minSdk, maxSdk, hostId);
    }

    /**
     * 解析一个 JSON 数组响应。单项非法被跳过（已在 parse 阶段返回 null），整体非法返回空列表。
     */
    public static List<BundleInfo> parseList(String json) {
        if (json == null || json.isEmpty()) {
            return Collections.emptyList();
        }
        List<BundleInfo> out = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();
        try {
            // An exception here discards items already collected, because the catch returns an
            // empty list.
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) continue;
                BundleInfo info = parse(item);
                // Only a valid item claims its id, so the first valid entry per id wins and later
                // duplicates are dropped.
                if (info != null && seenIds.add(info.bundleId)) {
                    out.add(info);
                }
            }
        } catch (Throwable t) {
            t.toString();
            return Collections.emptyList();
        }
        return out;
    }

    private static boolean isValidBundleId(String id) {
        return id != null && !id.isEmpty() && ValidationPatterns.VALID_ID_PATTERN.matcher(id).matches();
    }

    private static boolean isValidBundleUrl(String url) {
        if (url == null || url.isEmpty()) return false;
        try {
            // URI.create throws on malformed syntax, which is caught below and treated as invalid.
            URI uri = URI.create(url);
            return "https".equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null && !uri.getHost().isEmpty();
        } catch (Throwable t) {
            return false;
        }
    }

    private static Integer readInt(Object value) {
        if (value instanceof Integer || value instanceof Long) {
            long longValue = ((Number) value).longValue();
            // Limits the value to 1..Integer.MAX_VALUE; zero, negatives and larger longs give
            // null.
            if (longValue > 0L && longValue <= Integer.MAX_VALUE) return (int) longValue;
        }
        return null;
    }
}
