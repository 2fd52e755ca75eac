/*
 * List adapter that turns each MyPoi item into a row showing its name as the title and its address
 * as the snippet.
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

public class PoiItemAdapter extends ArrayAdapter {
	private final int resourceId;

	public PoiItemAdapter(Context context, int textViewResourceId,
			List<MyPoi> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyPoi myPoi = (MyPoi) getItem(position);
		View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		TextView poi_title = (TextView) view.findViewById(R.id.poi_title);
		TextView poi_snippet = (TextView) view.findViewById(R.id.poi_snippet);
		poi_title.setText(myPoi.getName());
		poi_snippet.setText(myPoi.getAddress());
		return view;
	}
}
