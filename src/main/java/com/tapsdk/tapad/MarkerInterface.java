/*
 * Declares no methods, so implementing it adds only the type itself.
 */
package com.tapsdk.tapad;

public interface MarkerInterface {
}
