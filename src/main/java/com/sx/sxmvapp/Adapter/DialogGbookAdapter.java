/*
 * Binds a list of danmubea items to comment rows. username is fixed when the adapter is built, so
 * a change of user needs a new adapter before rows are marked differently.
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
import com.sx.sxmvapp.pic.DanmuBean;

import java.util.List;

/**
 * Comment rows of a picture set: user, time, text. Comments written by username are marked.
 */
public class DialogGbookAdapter extends RecyclerView.Adapter<DialogGbookAdapter.Holder> {
    private final List<DanmuBean.danmubea> datas;
    /**
     * Can be null, in which case no row is marked as the viewer's.
     */
    private final String username;

    public DialogGbookAdapter(List<DanmuBean.danmubea> datas, String username) {
        this.datas = datas;
        this.username = username;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gbook, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        DanmuBean.danmubea item = datas.get(position);
        // The comparison is exact and case-sensitive: with username "abc", a comment by "ABC"
        // stays unmarked.
        boolean mine = username != null && username.equals(item.getGbusr());
        // Both branches set the text and the colour, so a recycled row that was marked before is
        // always reset.
        holder.user.setText(mine ? item.getGbusr() + "(我)" : item.getGbusr());
        holder.user.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                mine ? R.color.gbook_mine : R.color.gbook_user));
        holder.time.setText(item.getGbtime());
        holder.com.setText(item.getGbcom());
    }

    @Override
    public int getItemCount() {
        // The list must be non-null; it is kept as given, so items added later appear only after
        // the caller notifies.
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView user;
        final TextView time;
        final TextView com;

        Holder(View view) {
            super(view);
            user = view.findViewById(R.id.gbook_user);
            time = view.findViewById(R.id.gbook_time);
            com = view.findViewById(R.id.gbook_com);
        }
    }
}
