/*
 * Adapts one page of the shared menu list to a GridView. Counts and positions are offsets into
 * that list starting at page * pageSize, and each cell shows the item's name, its icon above the
 * text, and its red point.
 */
package com.lanrato.h5gamessdk.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;

import java.util.ArrayList;

/**
 * 悬浮菜单一页的图标：page 页上的第 position 项是列表中的 page * pageSize + position
 */
public class FloatMenuGridViewAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<FloatMenuItem> list;
    private final int page;
    private final int pageSize;
    private final int textColor;

    public FloatMenuGridViewAdapter(Context context, ArrayList<FloatMenuItem> list, int page, int pageSize, int textColor) {
        this.context = context;
        this.list = list;
        this.page = page;
        this.pageSize = pageSize;
        this.textColor = textColor;
    }

    /**
     * Swaps the backing list without notifying; call notifyDataSetChanged so the grid re-reads
     * getCount and the cells.
     */
    public void setList(ArrayList<FloatMenuItem> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Example with 11 items and pageSize 8: page 0 gives 8, page 1 has rest 3 and gives 3, and
        // page 2 has rest -5, which clamps to 0.
        int rest = list.size() - page * pageSize;
        return Math.max(0, Math.min(pageSize, rest));
    }

    @Override
    public FloatMenuItem getItem(int position) {
        return list.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the item's position in the whole list, not its position within the page.
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell still shows the previous item's text, icon and red point, so every field
        // below is set on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_float_grid_item"), parent, false);
        }
        FloatMenuItem item = getItem(position);
        TextView nameView = convertView.findViewById(ResourceMan.getResourceId(context, "sq_h5_sdk_float_item_name"));
        nameView.setText(item.getName());
        nameView.setTextColor(textColor);
        // Passing 0 for the other sides leaves them without a drawable, so the icon appears only
        // above the label.
        nameView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconRes(), 0, 0);
        View redPoint = convertView.findViewById(ResourceMan.getResourceId(context, "sq_h5_sdk_float_item_red_point"));
        redPoint.setVisibility(item.isShowRedPoint() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
