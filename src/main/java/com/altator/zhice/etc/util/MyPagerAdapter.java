/*
 * The pages are the supplied views themselves. instantiateItem adds the view at a position to the
 * ViewPager and returns that view as the page key, and destroyItem removes it again.
 */
package com.altator.zhice.etc.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Shows the given views as the pages of a ViewPager.
 */
public class MyPagerAdapter extends PagerAdapter {
	private final ArrayList<View> listViews;

	public MyPagerAdapter(ArrayList<View> listViews) {
		this.listViews = listViews;
	}

	@Override
	public int getCount() {
		return listViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so identity is enough to match a
		// page to its view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view that already has a parent makes addView throw. destroyItem removing the view
		// first keeps that from happening when a page comes back.
		container.addView(listViews.get(position));
		return listViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(listViews.get(position));
	}
}
