// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView library, not served).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /** x and y are fractions (0..1) of the shown image's width and height. */
    void onPhotoTap(ImageView view, float x, float y);
}
