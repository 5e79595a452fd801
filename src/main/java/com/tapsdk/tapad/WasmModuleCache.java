/*
 * Keyed store of WasmModule instances whose put and clearAll both lock on the cache object. put
 * replaces any module under the same key.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.runtime.WasmModule;

import java.util.HashMap;

public final class WasmModuleCache
{
    public final HashMap modules =
            new HashMap<>();

    public final synchronized void clearAll()
    {
        this.modules.clear();
    }

    public final synchronized void put( String key, WasmModule module )
    {
        this.modules.put( key, module );
    }
}
