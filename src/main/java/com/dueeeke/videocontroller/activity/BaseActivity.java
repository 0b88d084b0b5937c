/*
 * Base for screens that host a VideoView. onCreate sets the content view from getContentView(),
 * applies the title, then calls initView(), so subclasses create mVideoView in one of those two.
 * Pause, resume and destroy are passed on to the view when it exists. Back is offered to the
 * VideoView first and only closes the screen if the view does not consume it.
 */
package com.dueeeke.videocontroller.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Hosts a VideoView: shows getContentView(), calls initView(), and follows the activity
 * lifecycle (pause, resume, release). Back leaves full screen first.
 */
public abstract class BaseActivity<T extends VideoView> extends AppCompatActivity {

    /**
     * May stay null; every lifecycle hook below checks for that.
     */
    protected T mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before initView, so views found there already exist.
        setContentView(getContentView());
        int titleResId = getTitleResId();
        // resource ids carry a package byte; PlayerActivity's 1 names none, so the label stays
        if (titleResId >>> 24 != 0) setTitle(titleResId);
        initView();
    }

    protected abstract View getContentView();

    protected void initView() {
    }

    /**
     * Zero makes the check in onCreate skip setTitle, keeping the label from the manifest.
     */
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) mVideoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing after super.onDestroy frees the player whenever the activity is destroyed.
        if (mVideoView != null) mVideoView.release();
    }

    @Override
    public void onBackPressed() {
        // VideoView.onBackPressed returns true when it handled the press, in which case the
        // activity stays open.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
