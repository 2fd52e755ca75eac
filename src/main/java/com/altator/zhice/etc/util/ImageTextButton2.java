/*
 * Compound button that inflates an icon-and-text layout into itself and attaches a badge counter
 * to the icon. Callers set the picture, the label's text, color and size, and the badge count
 * through setters that pass each value to the inflated child views.
 */
package com.altator.zhice.etc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altator.zhice.R;
import com.jauker.widget.BadgeView;

public class ImageTextButton2 extends RelativeLayout {
    private ImageView imgView;
    private TextView textView1;
    private BadgeView badgeCarMsg;

    public ImageTextButton2(Context context) {
        super(context, null);
    }

    /**
     * Only this constructor, the one layout inflation uses, inflates the children and creates the
     * badge. The one-argument constructor leaves all three fields null, so the setters need an
     * instance built here.
     */
    public ImageTextButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.img_text_bt2, this, true);
        imgView = (ImageView) findViewById(R.id.imgview);
        textView1 = (TextView) findViewById(R.id.textview1);
        // Making the group clickable and focusable lets the whole button take taps and focus, not
        // just its children.
        this.setClickable(true);
        this.setFocusable(true);

        badgeCarMsg = new BadgeView(context);
        badgeCarMsg.setTargetView(imgView);
        badgeCarMsg.setGravity(10);
    }

    public void setImgResource(int resourceID) {
        imgView.setImageResource(resourceID);
    }

    public void setText1(String text) {
        textView1.setText(text);
    }

    public void setText1Color(int color) {
        textView1.setTextColor(color);
    }


    public void setText1Size(float size) {
        textView1.setTextSize(size);
    }

    public void setBadgeCount(int iCont)
    {
        badgeCarMsg.setBadgeCount(iCont);
    }

}
