/*
 * Backs a list or grid view with the MainItemDTO list passed to the constructor, one row per item
 * showing that item's channelName. The list reference itself is kept, so items added to or removed
 * from it show only after notifyDataSetChanged.
 */
package com.jalsafen.plugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsafen.plugin.R;
import com.jalsafen.plugin.dtos.MainItemDTO;

import java.util.ArrayList;

/**
 * 支付通道列表：每个已开通的通道一项，显示通道名称
 */
public class ChannelAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MainItemDTO> items;

	public ChannelAdapter(Context context, ArrayList<MainItemDTO> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is inflated only once, and its text is set on every call because the
		// reused view still shows the previous channel's name.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_img)).setText(items.get(position).channelName);
		return convertView;
	}
}
