/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package com.tapsdk.tapad;

public interface Marker2 {
}
