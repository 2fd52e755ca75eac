/*
 * Binds a list of AboutItem to rows of the layout passed as textViewResourceId. That layout must
 * contain fruit_image, fruit_name and fruit_value, and MineItemAdapter's rows use the same first
 * two ids.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altator.zhice.R;

import java.util.List;

/**
 * Shows one AboutItem per row: its icon, its name and its value.
 */
public class AboutItemAdapter extends ArrayAdapter {
	/**
	 * The same layout id ArrayAdapter received, so both inflate one layout.
	 */
	private final int resourceId;

	public AboutItemAdapter(Context context, int textViewResourceId,
			List<AboutItem> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter is raw, so items come back as Object and are cast. A list holding anything
		// else throws ClassCastException here.
		AboutItem aboutItem = (AboutItem) getItem(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		ImageView fruitImage = (ImageView) view.findViewById(R.id.fruit_image);
		TextView fruitName = (TextView) view.findViewById(R.id.fruit_name);
		TextView fruitValue = (TextView) view.findViewById(R.id.fruit_value);
		fruitImage.setImageResource(aboutItem.getImageId());
		fruitName.setText(aboutItem.getName());
		fruitValue.setText(aboutItem.getValue());
		return view;
	}
}
