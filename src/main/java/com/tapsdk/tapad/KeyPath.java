package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Path of key segments matched depth by depth: "*" matches any one key, "**" matches any run of
 * keys, including none.
 */
public final class KeyPath {
    public final List<String> segments;

    public KeyPathElement resolved;

    /**
     * Arrays.asList gives a fixed-size list backed by the argument array; the copy constructor
     * makes a resizable copy.
     */
    public KeyPath(String... segments) {
        this.segments = Arrays.asList(segments);
    }

    public KeyPath(KeyPath keyPath) {
        this.segments = new ArrayList<>(keyPath.segments);
        // The resolved element is shared with the source path, not copied.
        this.resolved = keyPath.resolved;
    }

    @Override
    public String toString() {
        return "KeyPath{" +
                "keys=" + segments +
                ",resolved=" + (resolved != null) +
                '}';
    }

    /**
     * Returns whether the key at the given depth matches and completes this path.
     */
    public boolean matchesKey(int depth, String key) {
        if (depth >= segments.size()) {
            return false;
        }

        boolean isLastDepth = depth == segments.size() - 1;
        String segment = segments.get(depth);

        boolean isGlobalStar = segment.equals("**");
        if (isGlobalStar) {
            // Example: ["a","**","c"] at depth 1 with key "c" completes the path because "c" is
            // the last segment.
            boolean advanceDepth = !isLastDepth && segments.get(depth + 1).equals(key);
            if (advanceDepth) {
                boolean nextIsLast = depth + 1 == segments.size() - 1;
                boolean lastSegmentIsDoubleStar = segments.get(segments.size() - 1).equals("**");
                return nextIsLast || (depth + 2 == segments.size() - 1 && lastSegmentIsDoubleStar);
            }

            if (isLastDepth) {
                return true;
            }

            // With two or more segments after the globstar, a key at this depth cannot complete
            // the path.
            if (depth + 1 < segments.size() - 1) {
                return false;
            }

            return segments.get(depth + 1).equals(key);
        }


        boolean matches = segment.equals(key) || segment.equals("*");

        // A plain or "*" segment completes the path only at the last depth, or when just a
        // trailing "**" follows it.
        if (isLastDepth || (depth == segments.size() - 2 &&
                segments.get(segments.size() - 1).equals("**"))) {
            return matches;
        }
        return false;
    }

    /**
     * Returns whether the segment at the given depth equals the key or is a wildcard or globstar.
     * The container key always matches.
     */
    public boolean matchesPartial(int depth, String key) {
        if (key.equals("__container")) {
            return true;
        }
        if (depth >= segments.size()) {
            return false;
        }
        String segment = segments.get(depth);
        return segment.equals(key) || segment.equals("**") || segment.equals("*");
    }

    /**
     * @param depth
     * @param key
     * @return 0: container key or unmatched globstar 1: non-globstar segment 2: globstar followed by the key.
     */
    public int matchLevel(int depth, String key) {
        if (key.equals("__container")) {
            return 0;
        }
        int segmentLength = segments.size();
        // depth must be below segments.size(); List.get throws otherwise.
        String segment = segments.get(depth);

        boolean isGlobstar = segment.equals("**");
        if (!isGlobstar) {
            return 1;
        } else {
            // The current segment is a globstar. It needs access to the key on the next depth so
            // we can't evaluate a globstar on the last depth.
            if (depth == segmentLength - 1) {
                return 0;
            }

            if (segments.get(depth + 1).equals(key)) {
                return 2;
            }

            return 0;
        }
    }
}
