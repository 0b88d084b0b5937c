/*
 * Holds the four views of one search-result row, found once when the row is inflated, so
 * SearchAdapter can set the cover, title, remark and score text on each bind without looking them
 * up again.
 */
package com.sx.sxmvapp.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sx.sxmvapp.R;

public class SearchMovHolder  extends RecyclerView.ViewHolder{
    public ImageView itemimg;
    public TextView itemtitle;
    public TextView itemremark;
    public TextView score;
    public SearchMovHolder(@NonNull View view) {
        super(view);
        itemimg=view.findViewById(R.id.post_img);
        itemtitle=view.findViewById(R.id.post_title);
        itemremark=view.findViewById(R.id.item_seacg_remark);
        score=view.findViewById(R.id.seachpost_score);
    }
}
