/*
 * PopupWindow whose content is a ListView built here around an adapter owned by the caller. Item
 * clicks are wired through setOnItemClickListener.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 账号输入框下拉出的已保存账号列表
 */
public class SQAccountListPopupWindow extends PopupWindow {
    private final ListView listView;

    public SQAccountListPopupWindow(Context context, AccountListAdapter adapter) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        setContentView(listView);
        // With a background set, a touch outside the popup can close it.
        setOutsideTouchable(true);
        // Uses opaque white as the background.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    /**
     * Returns the list made in the constructor, so callers can size it or read selections.
     */
    public ListView getListView() {
        return listView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
