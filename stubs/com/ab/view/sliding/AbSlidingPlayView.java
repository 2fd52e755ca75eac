// Stand-in for the AndBase framework's AbSlidingPlayView (not served): a banner of pages with
// navigation dots that turn by themselves.
package com.ab.view.sliding;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AbSlidingPlayView extends FrameLayout {
	private static final long PLAY_INTERVAL = 5000;

	private final List<View> pages = new ArrayList<View>();
	private final ViewPager pager;
	private final LinearLayout navLayout;
	private final Handler handler = new Handler();
	private int navFocused;
	private int navUnfocused;

	private final Runnable turn = new Runnable() {
		public void run() {
			if (pages.size() > 0) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		navLayout = new LinearLayout(context);
		super.addView(pager, -1, new LayoutParams(-1, -1));
		LayoutParams navParams = new LayoutParams(-2, -2, android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
		super.addView(navLayout, -1, navParams);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() { return pages.size(); }
			public boolean isViewFromObject(View view, Object object) { return view == object; }
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) { drawNav(); }
		});
	}

	public void setNavPageResources(int focused, int unfocused) {
		navFocused = focused;
		navUnfocused = unfocused;
	}

	public void setNavHorizontalGravity(int gravity) {
		((LayoutParams) navLayout.getLayoutParams()).gravity = android.view.Gravity.BOTTOM | gravity;
	}

	/** Adds a page. */
	@Override
	public void addView(View page) {
		pages.add(page);
		navLayout.addView(new ImageView(getContext()));
		pager.getAdapter().notifyDataSetChanged();
		drawNav();
	}

	public void startPlay() {
		handler.removeCallbacks(turn);
		handler.postDelayed(turn, PLAY_INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	private void drawNav() {
		for (int i = 0; i < navLayout.getChildCount(); i++) {
			((ImageView) navLayout.getChildAt(i)).setImageResource(i == pager.getCurrentItem() ? navFocused : navUnfocused);
		}
	}
}
