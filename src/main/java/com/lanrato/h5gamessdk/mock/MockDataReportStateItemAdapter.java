/*
 * Adapts the shared list of report state items to a ListView, one row per item in list order.
 * getView reuses recycled rows through a ViewHolder kept in the row's tag, and show rewrites the
 * icon, name and re-report button on each bind. Only the list reference is stored, so changes its
 * owner makes appear after notifyDataSetChanged.
 */
package com.lanrato.h5gamessdk.mock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;

import java.util.List;

public class MockDataReportStateItemAdapter extends BaseAdapter {

    private final List<MockDataReportStateItem> items;

    public MockDataReportStateItemAdapter(List<MockDataReportStateItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MockDataReportStateItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the items
        // themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MockDataReportStateItem item = getItem(position);
        final ViewHolder holder;
        // A null convertView means a fresh row is inflated and its holder is stored as the tag.
        // Otherwise the recycled row's tag is taken to be a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder(parent);
            convertView = holder.getItemView();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.show(item);
        return convertView;
    }

    private static class ViewHolder {

        private final View itemView;

        private final ImageView reportStateIconView;
        private final TextView nameView;
        private final Button rereportButton;

        public ViewHolder(ViewGroup parent) {
            Context context = parent.getContext();
            // Inflating with the parent but attachToRoot false applies the parent's layout params
            // without adding the row; the ListView adds it itself.
            itemView = LayoutInflater.from(context).inflate(
                    ResourceMan.getLayoutId(context, "sq_h5_sdk_mock_data_report_state_item"),
                    parent, false
            );
            reportStateIconView = itemView.findViewById(
                    ResourceMan.getResourceId(context, "report_state_icon")
            );
            nameView = itemView.findViewById(
                    ResourceMan.getResourceId(context, "name")
            );
            rereportButton = itemView.findViewById(
                    ResourceMan.getResourceId(context, "re_report")
            );
        }

        public View getItemView() {
            return itemView;
        }

        public void show(MockDataReportStateItem item) {
            Context context = reportStateIconView.getContext();
            // Each branch sets the icon, so a recycled row never keeps its previous item's icon.
            // Resource id 0 clears the image.
            if (item.reported) {
                reportStateIconView.setImageResource(item.isSuccess
                        ? ResourceMan.getDrawableId(context, "sq_h5_sdk_mock_data_report_state_success")
                        : ResourceMan.getDrawableId(context, "sq_h5_sdk_mock_data_report_state_fail"));
            } else {
                reportStateIconView.setImageResource(0);
            }

            nameView.setText(item.nameResId);

            if (item.onClickListener != null) {
                rereportButton.setVisibility(View.VISIBLE);
                rereportButton.setOnClickListener(item.onClickListener);
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so rows with and without
                // re-report stay aligned.
                rereportButton.setVisibility(View.INVISIBLE);
            }
        }

    }

}
