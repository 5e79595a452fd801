/*
 * Immutable description of one menu entry (index, label, icon resource, availability) plus a
 * mutable red-point flag. The static values 5 to 9 name the entries whose positions come from
 * server ordering.
 */
package com.lanrato.h5gamessdk.floatview;

/**
 * 悬浮菜单项。index 决定排序和点击后的动作；0~4 固定，其余由服务端排序配置重新分配（位置+5）
 */
public class FloatMenuItem {
    public static int FLOAT_MENU_INDEX_ACTIVE = 5;
    public static int FLOAT_MENU_INDEX_BBS = 6;
    public static int FLOAT_MENU_INDEX_SHARE = 7;
    public static int FLOAT_MENU_INDEX_WX = 8;
    public static int FLOAT_MENU_INDEX_DOWNLOAD = 9;

    private final int index;
    private final String name;
    private final int iconRes;
    private final boolean available;
    private boolean showRedPoint;

    public FloatMenuItem(int index, String name, int iconRes, boolean available, boolean showRedPoint) {
        this.index = index;
        this.name = name;
        this.iconRes = iconRes;
        this.available = available;
        this.showRedPoint = showRedPoint;
    }

    /**
     * Convenience form that starts with the red point hidden.
     */
    public FloatMenuItem(int index, String name, int iconRes, boolean available) {
        this(index, name, iconRes, available, false);
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isAvailable() {
        return available;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    /**
     * The only mutable field; FloatMenuGridViewAdapter reads it each time it draws the cell.
     */
    public void setShowRedPoint(boolean showRedPoint) {
        this.showRedPoint = showRedPoint;
    }
}
