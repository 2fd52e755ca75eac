/*
 * Binds Fruit items to rows of the given layout. The layout must contain fruit_image and
 * fruit_name, the same ids AboutItemAdapter uses, minus fruit_value.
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
 * Shows one Mine row per Fruit: its icon and its name.
 */
public class MineItemAdapter extends ArrayAdapter {
	private final int resourceId;

	public MineItemAdapter(Context context, int textViewResourceId,
			List<Fruit> objects) {
		super(context, textViewResourceId, objects);
		// The same layout id ArrayAdapter received, reused for every row.
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter is raw, so the item is cast. A list holding anything else throws
		// ClassCastException here.
		Fruit fruit = (Fruit) getItem(position);
		// A new row is inflated on every call and convertView is not reused.
		View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		ImageView fruitImage = (ImageView) view.findViewById(R.id.fruit_image);
		TextView fruitName = (TextView) view.findViewById(R.id.fruit_name);
		fruitImage.setImageResource(fruit.getImageId());
		fruitName.setText(fruit.getName());
		return view;
	}
}
