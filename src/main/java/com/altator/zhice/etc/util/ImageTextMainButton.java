/*
 * Compound button that inflates an icon-and-label layout into itself, makes the whole group
 * clickable and focusable, and passes image, text, color and size setters to the two inflated
 * children. Only the two-argument constructor inflates, so the setters need an instance created
 * through it.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altator.zhice.R;

public class ImageTextMainButton extends RelativeLayout {
	private ImageView imgviewetc;
	private TextView textviewetc;

	public ImageTextMainButton(Context context) {
		super(context, null);
	}

	public ImageTextMainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.img_text_main_bt, this, true);
		imgviewetc = (ImageView) findViewById(R.id.imgviewetc);
		textviewetc = (TextView) findViewById(R.id.textviewetc);
		this.setClickable(true);
		this.setFocusable(true);
	}
	
	public void setImgResource(int resourceID){
		imgviewetc.setImageResource(resourceID);
	}

	public void setText(String text) {
		textviewetc.setText(text);
	}

	public void setTextColor(int color) {
		textviewetc.setTextColor(color);
	}

	/**
	 * The single-argument TextView setter reads the value in scaled pixels (sp).
	 */
	public void setTextSize(float size) {
		textviewetc.setTextSize(size);
	}

}
