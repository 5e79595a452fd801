/*
 * Declares an empty final task type over placeholder holder API responses.
 */
package com.tapsdk.tapad;

public final class AdQueueHolder extends AbstractTask<ApiResponse<PlaceholderHolder>> {
}
