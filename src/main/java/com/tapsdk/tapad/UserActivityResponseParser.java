package com.tapsdk.tapad;

/**
 * The answer of the user-activity report, which carries nothing the SDK reads.
 */
public final class UserActivityResponseParser extends AbstractTask<ApiResponse<PlaceholderHolder>> {
}
