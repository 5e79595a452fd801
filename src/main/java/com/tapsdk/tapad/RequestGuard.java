package com.tapsdk.tapad;

/**
 * Marks that a pre-load check request belongs to its loader.
 */
public final class RequestGuard {
}
