// Stand-in for the AndBase framework's AbActivity (not served): a FragmentActivity whose content
// sits under its own title bar.
package com.ab.activity;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {
	protected Application abApplication;
	protected LayoutInflater mInflater;

	private AbTitleBar titleBar;
	private FrameLayout contentLayout;
	private int titleBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		abApplication = getApplication();
		mInflater = LayoutInflater.from(this);
		titleBarHeight = (int) (48 * getResources().getDisplayMetrics().density);
		FrameLayout root = new FrameLayout(this);
		contentLayout = new FrameLayout(this);
		titleBar = new AbTitleBar(this);
		root.addView(contentLayout, new FrameLayout.LayoutParams(-1, -1));
		root.addView(titleBar, new FrameLayout.LayoutParams(-1, titleBarHeight));
		setTitleBarOverlay(false);
		setContentView(root);
	}

	public void setAbContentView(int layoutResID) {
		contentLayout.removeAllViews();
		mInflater.inflate(layoutResID, contentLayout, true);
	}

	public AbTitleBar getTitleBar() {
		return titleBar;
	}

	/** With overlay the content starts under the title bar, else below it. */
	public void setTitleBarOverlay(boolean overlay) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		lp.topMargin = overlay ? 0 : titleBarHeight;
		contentLayout.setLayoutParams(lp);
	}
}
