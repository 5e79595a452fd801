/*
 * Declares an empty final class with no fields or methods.
 */
package com.tapsdk.tapad;

public final class PlaceholderHolder {}
