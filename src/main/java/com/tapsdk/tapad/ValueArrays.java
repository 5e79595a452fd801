/*
 * Returns whatever IntArrayHelper.copyOfPrefix produces when called with 2.
 */
package com.tapsdk.tapad;

public final class ValueArrays {

  public static int[] _values() {
    return IntArrayHelper.copyOfPrefix(2);
  }
}
