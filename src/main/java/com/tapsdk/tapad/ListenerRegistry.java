/*
 * Plain holder of a listener set, an extras map and a dirty flag; callers read and update all
 * three directly.
 */
package com.tapsdk.tapad;

import android.support.v4.util.ArraySet;

import java.util.HashMap;

// 小型监听注册表，带 dirty flag
public final class ListenerRegistry {

    public interface Listener {
        void onChanged();
    }

    public final ArraySet listeners = new ArraySet<>();
    public final HashMap extras = new HashMap<>();
    public boolean dirty = false;
}
