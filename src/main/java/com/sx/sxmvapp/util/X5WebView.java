/*
 * A WebView subclass whose day/night switch works whether the X5 core or the system WebView is in
 * use.
 */
package com.sx.sxmvapp.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Day (true) or night (false). The X5 core switches its own mode; the system WebView
     * fallback gets a dark veil over the page instead.
     */
    @Override
    public void setDayOrNight(boolean isDay) {
        if (getX5WebViewExtension() != null) {
            super.setDayOrNight(isDay);
        } else {
            // A semi-transparent black drawable (alpha 0x99) over the content dims it; null
            // removes the veil for day mode.
            setForeground(isDay ? null : new ColorDrawable(0x99000000));
        }
    }
}
