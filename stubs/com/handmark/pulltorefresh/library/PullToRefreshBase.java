// Stand-in for the pull-to-refresh library's PullToRefreshBase (not served). The pull gesture is
// the one of the AndBase stand-in's AbPullToRefreshView; this maps it onto OnRefreshListener2.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ab.view.pullview.AbPullToRefreshView;

public abstract class PullToRefreshBase<T extends View> extends AbPullToRefreshView {
	/**
	 * This stub's Mode has only four values, while the library's enum also has
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
		wire();
	}

	/**
	 * Only OnRefreshListener2 is taken here, while the library also has an overload for the
	 * single-callback OnRefreshListener.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
		wire();
	}

	/** Shows the header and refreshes as a pull down would. */
	public void setRefreshing() {
		getHeaderView().setVisibility(VISIBLE);
		if (listener != null) listener.onPullDownToRefresh(this);
	}

	public void onRefreshComplete() {
		onHeaderRefreshFinish();
		onFooterLoadFinish();
	}

	private void wire() {
		boolean start = listener != null && (mode == Mode.BOTH || mode == Mode.PULL_FROM_START);
		boolean end = listener != null && (mode == Mode.BOTH || mode == Mode.PULL_FROM_END);
		setOnHeaderRefreshListener(!start ? null : new OnHeaderRefreshListener() {
			public void onHeaderRefresh(AbPullToRefreshView view) { listener.onPullDownToRefresh(PullToRefreshBase.this); }
		});
		setOnFooterLoadListener(!end ? null : new OnFooterLoadListener() {
			public void onFooterLoad(AbPullToRefreshView view) { listener.onPullUpToRefresh(PullToRefreshBase.this); }
		});
	}
}
