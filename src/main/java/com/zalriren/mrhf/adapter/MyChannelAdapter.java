/*
 * Feeds a list or grid with the names of the DaoHangTiao channels, one text row per entry. The
 * list is held by reference, so changes made to it by the caller appear after
 * notifyDataSetChanged.
 */
package com.zalriren.mrhf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalriren.mrhf.R;
import com.zalriren.mrhf.bean.DaoHangTiao;

import java.util.List;

/**
 * 查看更多页面的频道网格
 */
public class MyChannelAdapter extends BaseAdapter {
    private Context context;
    private List<DaoHangTiao> list;

    public MyChannelAdapter(Context context, List<DaoHangTiao> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast in the next statement requires this layout's root view to be a TextView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_channel, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
