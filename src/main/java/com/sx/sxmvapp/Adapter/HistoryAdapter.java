/*
 * Shows history entries with BookAdapter.Holder and the item_bookhis layout, so favourite and
 * history rows look and colour the same; taps and long presses go to the listener set through
 * setOnItemclickListenr.
 */
package com.sx.sxmvapp.Adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sx.downlib.domain.HistoryInfo;
import com.sx.sxmvapp.R;

import java.util.List;

/**
 * History rows (title over url). The list is kept, so rows the caller appends show after
 * notifyDataSetChanged. A tap reports the url, a long press the row id.
 */
public class HistoryAdapter extends RecyclerView.Adapter<BookAdapter.Holder> {
    private List<HistoryInfo> datas;
    /**
     * Null until set; taps and long presses do nothing before then.
     */
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void clicked(String url);

        void longclicked(int id);
    }

    public HistoryAdapter(List<HistoryInfo> datas) {
        this.datas = datas;
    }

    public void setOnItemclickListenr(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Removes the row whose id is id. */
    public void deleteItem(int id) {
        // Removes only the first row with a matching id; an id that is not in the list leaves it
        // untouched.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getId() == id) {
                datas.remove(i);
                notifyDataSetChanged();
                return;
            }
        }
    }

    public void deleteAll() {
        // Clears the caller's list itself, not a copy, so the caller sees it empty as well.
        datas.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bookhis, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookAdapter.Holder holder, int position) {
        HistoryInfo info = datas.get(position);
        holder.bind(info.getTitle(), info.getUrl());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.clicked(info.getUrl());
        });
        // Returns true so the long press is consumed and the tap handler does not also fire.
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.longclicked(info.getId());
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as having no rows.
        return datas == null ? 0 : datas.size();
    }
}
