/*
 * Shows saved pictures from local file paths in a grid, loading each one through Glide with a
 * centre crop. The list belongs to the caller, and clear empties it in place.
 */
package com.sx.sxmvapp.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sx.downlib.domain.PicFavoInfo;
import com.sx.sxmvapp.R;

import java.io.File;
import java.util.List;

/**
 * Grid of saved picture files. A tap reports the file path; a long press reports the row id, the
 * list, the position and the path, so the caller can remove all three.
 */
public class PicFavAdapter extends RecyclerView.Adapter<PicFavAdapter.Holder> {
    private final Activity context;
    private final List<PicFavoInfo> datas;
    /**
     * Must be non-null, because both handlers call it directly.
     */
    private final OnItemLongClickListener listener;

    public interface OnItemLongClickListener {
        void onItemClick(String picpath);

        void onItemLongClick(int pid, List<PicFavoInfo> infos, int pos, String picpath);
    }

    public PicFavAdapter(Activity context, List<PicFavoInfo> datas, OnItemLongClickListener listener) {
        this.context = context;
        this.datas = datas;
        this.listener = listener;
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_picfav, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PicFavoInfo info = datas.get(position);
        String path = info.getPicpath();
        // Glide.with(context) ties the load to the activity's lifecycle, so requests stop when the
        // activity is destroyed.
        Glide.with(context).load(new File(path)).centerCrop().into(holder.img);
        holder.img.setOnClickListener(v -> listener.onItemClick(path));
        holder.img.setOnLongClickListener(v -> {
            // getAdapterPosition is read when the press happens, not at bind time, so after
            // earlier rows are removed the caller still gets the row's current index; it is
            // NO_POSITION (-1) while a layout is pending.
            listener.onItemLongClick(info.getId(), datas, holder.getAdapterPosition(), path);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // datas must be non-null.
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView img;

        Holder(View view) {
            super(view);
            img = view.findViewById(R.id.picfav_img);
        }
    }
}
