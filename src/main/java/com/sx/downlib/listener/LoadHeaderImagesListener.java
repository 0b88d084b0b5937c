package com.sx.downlib.listener;

import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;

/**
 * Implemented by the caller to load images into tab header views.
 */
public interface LoadHeaderImagesListener {
    /**
     * Load the image for the given ImageView. The tab that the ImageView belongs to
     * is also given so custom Views can have access to it.
     */
    void loadHeaderImages(ImageView view, TabLayout.Tab tab);
}
