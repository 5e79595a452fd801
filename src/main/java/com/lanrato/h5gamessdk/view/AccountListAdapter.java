/*
 * Binds a list of accounts to rows, each showing the account's name with a delete button, and
 * reports delete taps to a Callback by position. The adapter keeps its own copy of the list. The
 * caller handles the delete and then calls notifyItemRemovedChanged, which removes the item from
 * that copy and refreshes the rows.
 */
package com.lanrato.h5gamessdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.Account;
import com.branefen.baselibs.utils.ResourceMan;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    public interface Callback{
        void delete(int index);
    }

    private Context mContext;

    private List<Account> accountList = new ArrayList<>();

    private Callback callback;

    public AccountListAdapter(Context mContext, List<Account> accountInfo, Callback callback) {
        this.mContext = mContext;

        this.callback = callback;

        // Copies the references into the adapter's own list, so later changes to the caller's list
        // are not seen. A null or empty input leaves the adapter empty.
        if (accountInfo != null && accountInfo.size() > 0) {
            accountList.clear();
            accountList.addAll(accountInfo);
        }
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int i) {
        return accountList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they shift after a removal.
        return i;
    }

    /**
     * Recycled rows reuse the ViewHolder stored in their tag. The delete listener is rebound on
     * every call, so it reports this call's position rather than the row's first position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder vh = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext, SDKAppManager.getInstance().getResName("SDK_ITEM_ACCOUNT_LIST")), null);
            vh = new ViewHolder();
            vh.accountView = (TextView) view.findViewById(ResourceMan.getResourceId(mContext, "account"));
            vh.deleteButton = (ImageView) view.findViewById(ResourceMan.getResourceId(mContext, "delete"));

            view.setTag(vh);
        }else {
            vh = (ViewHolder)view.getTag();
        }

        //账号
        String account = accountList.get(position).name;
        vh.accountView.setText(account);
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.delete(position);
            }
        });

        return view;
    }

    /**
     * position must be in 0..getCount()-1, or ArrayList.remove throws. Removing an item shifts
     * every later item down by one.
     */
    public void notifyItemRemovedChanged(int position){
        accountList.remove(position);
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        TextView accountView;
        ImageView deleteButton;
    }
}
