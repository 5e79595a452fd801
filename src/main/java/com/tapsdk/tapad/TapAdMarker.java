/*
 * Declares an empty interface; implementing it adds a type and no methods.
 */
package com.tapsdk.tapad;

public interface TapAdMarker {
}
