/*
 * Shows favourite entries in a RecyclerView through the shared Holder, which also colours titles
 * by Params.isNight. The adapter keeps the caller's list, so deleteItem and deleteAll change that
 * list too, and the listener set by setOnItemclickListenr receives taps and long presses.
 */
package com.sx.sxmvapp.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sx.comon.util.Params;
import com.sx.downlib.domain.FavorInfo;
import com.sx.sxmvapp.R;

import java.util.List;

/**
 * Favourite rows (title over url). A tap reports the url, a long press the row id.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.Holder> {
    /**
     * Can be null until set: getItemCount treats null as empty, but deleteItem and deleteAll need
     * a non-null list.
     */
    private List<FavorInfo> datas;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void clicked(String url);

        void longclicked(int id);
    }

    public BookAdapter(List<FavorInfo> datas) {
        this.datas = datas;
    }

    public void setOnItemclickListenr(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the given list (kept, not copied). */
    public void setTaskData(List<FavorInfo> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /** Removes the row whose id is id. */
    public void deleteItem(int id) {
        // A linear search by id removes only the first matching row; an unknown id changes
        // nothing.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == id) {
                datas.remove(i);
                // notifyDataSetChanged redraws every row instead of animating the removal of one.
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void deleteAll() {
        datas.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookhis, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        FavorInfo info = datas.get(position);
        holder.bind(info.getTitle(), info.getUrl());
        // Listeners are set at every bind because holders are reused; each lambda captures this
        // row's info, so a recycled view reports its current item.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.clicked(info.getUrl());
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.longclicked(info.getId());
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /** The row of item_bookhis, shared with HistoryAdapter. */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView url;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.bh_title);
            url = view.findViewById(R.id.bh_url);
        }

        void bind(String titleText, String urlText) {
            title.setText(titleText);
            url.setText(urlText);
            // Only the title colour follows Params.isNight; the url keeps the colour from the
            // layout.
            title.setTextColor(Params.isNight ? Color.WHITE : 0xFF222222);
        }
    }
}
