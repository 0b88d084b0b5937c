// Stand-in for com.jcodecraeer.xrecyclerview.LoadingMoreFooter (not served): the list's footer line.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This stub shows only a text line, without the loading spinner that the XRecyclerView footer
 * shows while loading.
 */
public class LoadingMoreFooter extends LinearLayout {
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;
    private final TextView text;
    private String loadingHint = "Loading...";
    private String noMoreHint = "No more";

    public LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        text = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        addView(text);
        setState(STATE_COMPLETE);
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
    }

    public void setNoMoreHint(String hint) {
        noMoreHint = hint;
    }

    public void setState(int state) {
        text.setText(state == STATE_NOMORE ? noMoreHint : loadingHint);
        text.setVisibility(state == STATE_COMPLETE ? View.GONE : View.VISIBLE);
    }
}
