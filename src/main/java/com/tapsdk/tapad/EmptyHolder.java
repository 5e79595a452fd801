/*
 * Final class with no members; only its type can be used.
 */
package com.tapsdk.tapad;

public final class EmptyHolder {
}
