/*
 * Wraps the player's menu buttons as a controller component. The constructor inflates the menu
 * layout and gives every button the same click listener, so the owning controller decides what
 * each button does by its view id. The controller then drives the component through
 * IControlComponent: it shows and hides with the other controls and is hidden on lock.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * The column of player buttons (screenshot, episodes, speed, scale, download, retry, cast);
 * shown and hidden with the controller.
 */
public class PlayerMenuView extends FrameLayout implements IControlComponent {

    public PlayerMenuView(Context context, View.OnClickListener listener) {
        super(context);
        // The menu starts hidden and only appears when the controller first reports its controls
        // visible.
        setVisibility(GONE);
        LayoutInflater.from(context).inflate(R.layout.player_menu_view, this, true);
        ViewGroup column = findViewById(R.id.player_menu);
        // Only direct children of player_menu get the listener, so a button nested inside an inner
        // group would not respond.
        for (int i = 0; i < column.getChildCount(); i++) {
            column.getChildAt(i).setOnClickListener(listener);
        }
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        setVisibility(isVisible ? VISIBLE : GONE);
        // The controller's animation, when given, runs on the menu so it moves in step with the
        // other components.
        if (anim != null) startAnimation(anim);
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Unlocking does nothing here; the menu returns only when onVisibilityChanged next shows
        // it.
        if (isLocked) setVisibility(GONE);
    }
}
