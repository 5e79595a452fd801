/*
 * Process-wide registry of AdComponent style handlers, indexed both by integer type and by name.
 * getInstance creates it lazily under the class lock. register writes the component into both
 * indexes, so a later component with the same type or the same name replaces the earlier one. For
 * example, TextViewStyler is filed under type 1 and name "text".
 */
package com.tapsdk.tapad;

import android.util.SparseArray;

import java.util.HashMap;

/**
 * 组件样式注册表（单例模式）
 *
 * 按类型和名称登记样式处理器，全局只有一个注册表实例。
 */
public final class TextStyleRegistry {

    public static TextStyleRegistry instance;
    public final SparseArray<AdComponent<?, ?>> styleHandlers = new SparseArray<>();
    public final HashMap nameHandlers = new HashMap<String, AdComponent<?, ?>>();

    /**
     * 获取单例注册表实例。
     *
     */
    public static synchronized TextStyleRegistry getInstance() {
        if (instance == null) {
            instance = new TextStyleRegistry();
        }
        return instance;
    }

    /**
     * 按类型和名称注册样式处理器，同类型后注册的覆盖先注册的
     */
    public final void register(AdComponent styler) {
        int type = styler.getType();
        String name = styler.getName();
        styleHandlers.get(type);
        styleHandlers.put(type, styler);
        // The name index is keyed separately, so two components with different types but the same
        // name leave only the later one in this map.
        nameHandlers.put(name, styler);
    }

}
