/*
 * Subclasses JzvdStd without overriding anything, so it plays exactly as JzvdStd does.
 */
package cn.jzvd.demo.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The video player of the remote-video and video screens.
 */
public class MyJzvdStd extends JzvdStd {

    public MyJzvdStd(Context context) {
        super(context);
    }

    /**
     * This is the constructor Android calls when the player is inflated from a layout, because it
     * receives the XML attributes.
     */
    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
