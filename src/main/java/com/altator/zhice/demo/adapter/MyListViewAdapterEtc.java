/*
 * Adds nothing to SimpleAdapter. Each map in data fills one row: the value under from[i] goes to
 * the view with id to[i] in the resource layout.
 */
package com.altator.zhice.demo.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The issuer list's rows: an icon (a drawable id kept as a String), a title and a province.
 * getItem gives the row's map.
 */
public class MyListViewAdapterEtc extends SimpleAdapter {
	public MyListViewAdapterEtc(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
