/*
 * Installs the process-wide player configuration through VideoViewManager: playback goes through
 * the ExoPlayer factory and is allowed on mobile networks as well as Wi-Fi.
 */
package com.dueeeke.videocontroller;

import android.app.Application;

import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * Global player setup, called once from the app's Application.
 */
public class PlayerApplication {

    /**
     * The Application argument is not used; the method only needs to run once before players are
     * built.
     */
    public static void init(Application application) {
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .setPlayOnMobileNetwork(true)
                .build());
    }
}
