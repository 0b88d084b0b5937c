/*
 * Lists picture sets from info.getData(), read again on every bind and count. Each cover loads
 * with a Referer header, and a tap opens PicPageActivity with the set's id, urls and referer.
 */
package com.sx.sxmvapp.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.pic.PicBeaInfo;
import com.sx.sxmvapp.pic.PicPageActivity;

/**
 * Picture sets (cover and title) of the PicBeaInfo it is given; a tap opens the set in
 * PicPageActivity.
 */
public class PicassoAdapter extends RecyclerView.Adapter<PicassoAdapter.Holder> {
    private final Activity context;
    private final PicBeaInfo info;

    public PicassoAdapter(Activity context, PicBeaInfo info) {
        this.context = context;
        // The same PicBeaInfo is kept, so pages appended to its data list show once the caller
        // notifies.
        this.info = info;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_picasso, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PicBeaInfo.DataBean item = info.getData().get(position);
        holder.title.setText(item.getTitle());
        // The image host wants its own page as Referer, as in PicPageActivity.
        GlideUrl cover = new GlideUrl(item.getPic(), new LazyHeaders.Builder()
                .addHeader("Referer", item.getRef()).build());
        // Glide.with(context) ties the load to the activity's lifecycle; centerCrop fills the
        // cover view whatever the shape of the picture.
        Glide.with(context).load(cover).centerCrop().into(holder.cover);
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PicPageActivity.class);
            intent.putExtra("PID", item.getPid());
            // All three extras are strings taken straight from the item, with no parsing here.
            intent.putExtra("PICURLS", item.getUrls());
            intent.putExtra("PICREF", item.getRef());
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // info.getData() must be non-null once the adapter is attached.
        return info.getData().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.picasso_cover);
            title = view.findViewById(R.id.picasso_title);
        }
    }
}
