/*
 * setViews rebuilds the children as styled TextViews. onMeasure simulates the row wrapping to size
 * the layout, and onLayout repeats the same wrapping to place each child, so both passes must keep
 * the same gap and wrap rule. Children marked GONE take no space in either pass. Tapping a tag
 * passes its keyword to the listener given to setViews.
 */
package com.sx.sxmvapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sx.sxmvapp.R;

import java.util.List;

/**
 * Keyword tags laid left to right, wrapping to a new row when a tag does not fit.
 */
public class FlowLayout extends ViewGroup {
    /**
     * 8dp in pixels, used between tags, between rows and, scaled, as tag padding.
     */
    private final int gap;

    public interface OnItemClickListener {
        void onItemClick(String keyword);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    /** Replaces the tags with one per keyword; a tap reports that tag's keyword. */
    public void setViews(List<String> keywords, OnItemClickListener listener) {
        removeAllViews();
        for (String keyword : keywords) {
            TextView tag = new TextView(getContext());
            tag.setText(keyword);
            // 16dp left and right, 4dp top and bottom.
            tag.setPadding(gap * 2, gap / 2, gap * 2, gap / 2);
            tag.setTextColor(ContextCompat.getColor(getContext(), R.color.flow_tag_text));
            tag.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.flow_tag_back));
            tag.setOnClickListener(v -> listener.onItemClick(keyword));
            addView(tag);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // An UNSPECIFIED width carries no limit, so every tag then stays on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // x > 0 stops a tag wider than the row from leaving an empty row; it is placed alone
            // instead. Example at density 1, maxWidth 300, three 120px tags: x goes 0 to 128 to
            // 256, and the third needs 256 + 120 = 376 > 300, so it wraps.
            if (bounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += w + gap;
            // x - gap drops the trailing gap so widest is a row's real width; 248 for the first
            // row in the example.
            widest = Math.max(widest, x - gap);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wished size under an AT_MOST limit and takes the spec's size when
        // it is EXACTLY.
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            // Same wrap rule as onMeasure, offset by the padding and tested against the laid-out
            // width rather than the measure spec.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
