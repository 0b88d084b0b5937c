/*
 * A VideoView that switches to full screen by itself: it asks the hosting activity for landscape
 * orientation and then enters the library's full-screen mode.
 */
package com.dueeeke.videocontroller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * A VideoView that can enter full screen (landscape) without a click.
 */
public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public void startFullScreenDirectly() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        // When no activity is found in the context chain the orientation request is skipped, but
        // full screen is still entered.
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        startFullScreen();
    }
}
