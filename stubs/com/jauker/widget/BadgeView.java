// Stand-in for the BadgeView widget (not served): a count drawn over a target view, hidden at 0.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
	public BadgeView(Context context) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(11);
		setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(20);
		bg.setColor(Color.RED);
		setBackground(bg);
		setPadding(8, 0, 8, 0);
		setVisibility(GONE);
	}

	/** Wraps the target in a frame, with the badge on top of it. */
	public void setTargetView(View target) {
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		frame.addView(this, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
		parent.addView(frame, index, lp);
	}

	public void setBadgeCount(int count) {
		setText(String.valueOf(count));
		setVisibility(count == 0 ? GONE : VISIBLE);
	}
}
