/*
 * Declares an empty final class with no members or behavior.
 */
package com.tapsdk.tapad;

public final class EmptyMarker {
}
