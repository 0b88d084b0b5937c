/*
 * Offers five fixed picture types. TYPES and NAMES are aligned by index, so position n shows
 * NAMES[n] and reports TYPES[n]; nowtype, fixed when the adapter is built, decides which row is
 * marked.
 */
package com.sx.sxmvapp.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sx.sxmvapp.R;

/**
 * The picture types of the gallery menu ("" is every type); the type now shown is marked, a tap
 * reports the type chosen.
 */
public class PicMenuAdpater extends RecyclerView.Adapter<PicMenuAdpater.Holder> {
    /**
     * Both arrays must keep the same length and order, because getItemCount counts only TYPES.
     */
    private static final String[] TYPES = {"", "1", "2", "3", "4"};
    private static final String[] NAMES = {"全部", "风景", "动漫", "人像", "壁纸"};
    private final onClickItemList listener;
    private final String nowtype;

    public interface onClickItemList {
        void onClickItem(String type);
    }

    public PicMenuAdpater(onClickItemList listener, String nowtype) {
        this.listener = listener;
        this.nowtype = nowtype;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picmenu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Calling equals on the constant side accepts a null nowtype, which marks no row; nowtype
        // "2" marks position 2.
        boolean now = TYPES[position].equals(nowtype);
        // The text and the colour are set on both branches, so a reused holder never keeps an old
        // mark.
        holder.name.setText(now ? "✔ " + NAMES[position] : NAMES[position]);
        holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                now ? R.color.picmenu_now : R.color.picmenu_text));
        // The lambda captures the bound position; the rows never change, so that position stays
        // correct.
        holder.name.setOnClickListener(v -> listener.onClickItem(TYPES[position]));
    }

    @Override
    public int getItemCount() {
        return TYPES.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.picmenu_name);
        }
    }
}
