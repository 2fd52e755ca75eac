// Stand-in for the pull-to-refresh library's PullToRefreshListView (not served): a ListView that
// refreshes when pulled.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private final ListView listView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		addView(listView, new LayoutParams(-1, 0, 1));
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}
}
