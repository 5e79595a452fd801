/*
 * Holds one precompiled pattern of lowercase letters, digits, underscores or hyphens.
 */
package com.tapsdk.tapad;

import java.util.regex.Pattern;

public final class ValidationPatterns {


    public static final Pattern VALID_ID_PATTERN = Pattern.compile("[a-z0-9_-]+");
}
