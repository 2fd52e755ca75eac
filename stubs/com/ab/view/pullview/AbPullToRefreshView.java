// Stand-in for the AndBase framework's AbPullToRefreshView (not served): a layout around a list;
// pulling down at the top of the list refreshes, pulling up at its end loads more.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private final AbListViewHeader headerView;
	private final AbListViewFooter footerView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterLoadListener footerListener;
	private float downY;
	private boolean busy;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerView = new AbListViewHeader(context);
		footerView = new AbListViewFooter(context);
		addView(headerView, 0, new LayoutParams(-1, -2));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(footerView, new LayoutParams(-1, -2));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		footerListener = listener;
	}

	public AbListViewHeader getHeaderView() {
		return headerView;
	}

	public AbListViewFooter getFooterView() {
		return footerView;
	}

	public void onHeaderRefreshFinish() {
		headerView.setVisibility(GONE);
		busy = false;
	}

	public void onFooterLoadFinish() {
		footerView.setVisibility(GONE);
		busy = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return pull(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		pull(e);
		return true;
	}

	private boolean pull(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !busy) {
			float dy = e.getY() - downY;
			int slop = (int) (48 * getResources().getDisplayMetrics().density);
			AdapterView<?> list = list();
			if (dy > slop && headerListener != null && (list == null || atTop(list))) {
				busy = true;
				headerView.setVisibility(VISIBLE);
				headerListener.onHeaderRefresh(this);
				return true;
			}
			if (dy < -slop && footerListener != null && (list == null || atBottom(list))) {
				busy = true;
				footerView.setVisibility(VISIBLE);
				footerListener.onFooterLoad(this);
				return true;
			}
		}
		return false;
	}

	private AdapterView<?> list() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) return (AdapterView<?>) child;
		}
		return null;
	}

	private static boolean atTop(AdapterView<?> list) {
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	private static boolean atBottom(AdapterView<?> list) {
		int count = list.getCount();
		return count == 0 || list.getLastVisiblePosition() >= count - 1;
	}
}
