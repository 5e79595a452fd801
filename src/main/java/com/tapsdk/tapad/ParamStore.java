/*
 * Wraps one raw HashMap that callers read and write directly.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

public final class ParamStore {
    public final HashMap entries = new HashMap<>();
}
