/*
 * Binds HisTrade records to rows of the given layout. The layout must contain tvType, tvTime and
 * tvVal, and each row is filled from getItem.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altator.zhice.R;

import java.util.ArrayList;

/**
 * Shows one toll record per row. It keeps the caller's list, so notifyDataSetChanged shows what
 * the caller added.
 */
public class HisTradeItemAdapter extends ArrayAdapter {
	private final int resourceId;

	public HisTradeItemAdapter(Context context, int textViewResourceId,
			ArrayList<HisTrade> objects) {
		super(context, textViewResourceId, objects);
		// The same layout id ArrayAdapter received, reused for every row.
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter is raw, so the item is cast. A list holding anything else throws
		// ClassCastException here.
		HisTrade hisTrade = (HisTrade) getItem(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		TextView tvType = (TextView) view.findViewById(R.id.tvType);
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
		TextView tvVal = (TextView) view.findViewById(R.id.tvVal);
		tvType.setText(hisTrade.getType());
		tvTime.setText(hisTrade.getTime());
		tvVal.setText(hisTrade.getVal());
		return view;
	}
}
