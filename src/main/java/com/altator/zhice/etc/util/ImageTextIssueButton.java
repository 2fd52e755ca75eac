/*
 * Compound button that inflates an icon-and-text layout into itself and passes image, text, color
 * and size setters to those two children. Its visibility override changes only the icon, so hiding
 * the button leaves the container and its text shown.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altator.zhice.R;

public class ImageTextIssueButton extends RelativeLayout {
    private ImageView imgviewissue;
    private TextView textviewissue;

    public ImageTextIssueButton(Context context) {
        super(context, null);
    }

    /**
     * Only this constructor inflates the layout and finds the two children; instances built with
     * the one-argument constructor have null fields.
     */
    public ImageTextIssueButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.img_text_issue_bt, this, true);
        imgviewissue = (ImageView) findViewById(R.id.imgviewissue);
        textviewissue = (TextView) findViewById(R.id.textviewissue);
        this.setClickable(true);
        this.setFocusable(true);
    }

    /**
     * Overrides View visibility without calling super, so only the icon changes while the layout
     * itself and its label keep their own visibility.
     */
    @Override
    public void setVisibility(int visible) {
        imgviewissue.setVisibility(visible);
    }

    public void setImgResource(int resourceID) {
        imgviewissue.setImageResource(resourceID);
    }

    public void setText(String text) {
        textviewissue.setText(text);
    }

    public void setTextColor(int color) {
        textviewissue.setTextColor(color);
    }


    public void setTextSize(float size) {
        textviewissue.setTextSize(size);
    }

}
