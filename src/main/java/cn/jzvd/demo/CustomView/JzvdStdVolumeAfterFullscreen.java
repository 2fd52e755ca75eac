/*
 * Plays video muted except in fullscreen. Volume is forced to full when the player is prepared in
 * fullscreen or enters fullscreen. It is forced to zero when the player is prepared in any other
 * screen state or when playback moves back onto this inline player. Each override calls super
 * first, so its setVolume call is the last volume change made in that call.
 */
package cn.jzvd.demo.CustomView;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JzvdStd;

public class JzvdStdVolumeAfterFullscreen extends JzvdStd {

    public JzvdStdVolumeAfterFullscreen(Context context) {
        super(context);
    }

    public JzvdStdVolumeAfterFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            //设置音量
            JZMediaManager.instance().jzMediaInterface.setVolume(1f, 1f);
        } else {
            //设置音量
            JZMediaManager.instance().jzMediaInterface.setVolume(0f, 0f);
        }
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        //设置音量
        JZMediaManager.instance().jzMediaInterface.setVolume(1f, 1f);
    }

    @Override
    public void playOnThisJzvd() {
        super.playOnThisJzvd();
        //设置音量
        JZMediaManager.instance().jzMediaInterface.setVolume(0f, 0f);
    }
}
