/*
 * List adapter that shows each TripsObj as a row of three lines: start time and address, end time
 * and address, and total mileage.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altator.zhice.R;
import com.altator.zhice.model.TripsObj;

import java.util.List;

public class TripsItemAdapter extends ArrayAdapter{
	private final int resourceId;
	public TripsItemAdapter(Context context, int textViewResourceId,
			List<TripsObj> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TripsObj tripsObj = (TripsObj) getItem(position);
		// A new row is inflated from the constructor's layout id on every call; convertView is not
		// reused.
		View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
		TextView tvDateStart = (TextView) view.findViewById(R.id.tvDateStart);
		TextView tvDateEnd = (TextView) view.findViewById(R.id.tvDateEnd);
		TextView tvKm = (TextView) view.findViewById(R.id.tvKm);
		// The labels mean "start", "end" and "mileage". For example, a total of 12.5 shows as "里程:
		// 12.5 km", with the value placed between the label and the unit.
		tvDateStart.setText("起:  "+ tripsObj.getStartTime()+"   " + tripsObj.getStartAdress());
		tvDateEnd.setText("终:  "+ tripsObj.getEndTime()+"   " + tripsObj.getEndAdress());
		tvKm.setText("里程:  "+ tripsObj.getTotalKm() + " km");
		return view;
	}

}
