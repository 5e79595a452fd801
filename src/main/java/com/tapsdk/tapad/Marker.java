/*
 * Declares an empty marker interface with no members.
 */
package com.tapsdk.tapad;

public interface Marker {
}
