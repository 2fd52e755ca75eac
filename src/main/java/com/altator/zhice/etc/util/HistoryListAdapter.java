/*
 * Rows always use my_history_item, which must contain name and addr. Only a HistoryObj's name and
 * address are shown; its coordinates are not.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altator.zhice.R;

import java.util.List;

/**
 * Shows one common address per row: its name and its address. It keeps the caller's list.
 */
public class HistoryListAdapter extends ArrayAdapter {
	public HistoryListAdapter(Context context, List<HistoryObj> objects) {
		super(context, R.layout.my_history_item, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter is raw, so the item is cast. A list holding anything else throws
		// ClassCastException here.
		HistoryObj historyObj = (HistoryObj) getItem(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.my_history_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView addr = (TextView) view.findViewById(R.id.addr);
		name.setText(historyObj.getName());
		addr.setText(historyObj.getAddress());
		return view;
	}
}
