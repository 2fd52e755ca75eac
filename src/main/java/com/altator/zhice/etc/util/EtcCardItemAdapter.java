/*
 * Binds EtcCard items to rows of the given layout. The layout must contain etc_card_name and
 * etc_card_value, or findViewById returns null and setText throws.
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
 * Shows one EtcCard per row: its name and its value.
 */
public class EtcCardItemAdapter extends ArrayAdapter {
	private final int resourceId;

	public EtcCardItemAdapter(Context context, int textViewResourceId,
			List<EtcCard> objects) {
		super(context, textViewResourceId, objects);
		// The same layout id ArrayAdapter received, reused for every row.
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter is raw, so the item is cast. A list holding anything else throws
		// ClassCastException here.
		EtcCard etcCard = (EtcCard) getItem(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		TextView etcCardName = (TextView) view.findViewById(R.id.etc_card_name);
		TextView etcCardValue = (TextView) view.findViewById(R.id.etc_card_value);
		etcCardName.setText(etcCard.getName());
		etcCardValue.setText(etcCard.getValue());
		return view;
	}
}
