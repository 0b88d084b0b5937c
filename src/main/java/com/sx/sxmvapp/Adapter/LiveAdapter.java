/*
 * Lists live channel titles read from info.getData() on every bind and count, so the adapter keeps
 * no copy. A tap starts PlayerActivity with the channel's url, its title and a live flag as intent
 * extras.
 */
package com.sx.sxmvapp.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.live.LiveBeaInfo;

/**
 * Live channels of the LiveBeaInfo it is given (pages appended there show after a notify); a tap
 * plays the channel in live mode.
 */
public class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.Holder> {
    private final Activity context;
    /**
     * info.getData() must be non-null before the list is shown, because getItemCount reads its
     * size.
     */
    private final LiveBeaInfo info;

    public LiveAdapter(Activity context, LiveBeaInfo info) {
        this.context = context;
        this.info = info;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_live, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LiveBeaInfo.DataBean item = info.getData().get(position);
        holder.title.setText(item.getTitle());
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, PlayerActivity.class);
            // All three extras are strings; islive is the text "1", not a boolean, so the receiver
            // must read it with getStringExtra.
            intent.putExtra("bfdz", item.getUrl());
            intent.putExtra("title", item.getTitle());
            intent.putExtra("islive", "1");
            // The lambda uses the item from this bind, so a recycled row starts the channel it
            // currently shows.
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return info.getData().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.live_title);
        }
    }
}
