// Stand-in for the AndBase framework's AbTitleBar (not served): a title bar with a logo, a line,
// the title and a right-hand area.
package com.ab.view.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbTitleBar extends LinearLayout {
	private final ImageView logoView;
	private final ImageView logoLine;
	private final TextView titleText;
	private final LinearLayout rightLayout;

	public AbTitleBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		logoView = new ImageView(context);
		logoLine = new ImageView(context);
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(18);
		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(logoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(logoLine, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(titleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(rightLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
	}

	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setTitleTextMargin(int left, int top, int right, int bottom) {
		LayoutParams lp = (LayoutParams) titleText.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		titleText.setLayoutParams(lp);
	}

	public void setLogoLine(int resId) {
		logoLine.setImageResource(resId);
	}

	public View getLogoView() {
		return logoView;
	}

	public void clearRightView() {
		rightLayout.removeAllViews();
	}

	public void addRightView(View view) {
		rightLayout.addView(view);
	}
}
