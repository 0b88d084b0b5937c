// Stand-in for com.github.chrisbanes.photoview.PhotoView (not served): an image view reporting taps on the image.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * This stub only reports taps and has no pinch or double-tap zoom, which PhotoView provides.
 */
public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener photoTapListener;
    private float lastX = -1, lastY = -1;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (photoTapListener != null) {
                tapAt(lastX < 0 ? getWidth() / 2f : lastX, lastY < 0 ? getHeight() / 2f : lastY);
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        return super.onTouchEvent(event);
    }

    private void tapAt(float x, float y) {
        Drawable d = getDrawable();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        }
        float w = rect.width() > 0 ? rect.width() : 1;
        float h = rect.height() > 0 ? rect.height() : 1;
        // Here a tap outside the image gives fractions outside 0..1, whereas PhotoView calls
        // onPhotoTap only for taps inside the image.
        photoTapListener.onPhotoTap(this, (x - rect.left) / w, (y - rect.top) / h);
    }
}
