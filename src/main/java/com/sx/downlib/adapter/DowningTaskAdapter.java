/*
 * Binds each DowningTaskInfo in a list to one row that shows its title, a progress text and bar,
 * its speed and a status label, and sends taps on the row's parts to one OnItemClickListener with
 * a number tag. The list is held by reference, so setTaskData and deleteItem work on the caller's
 * list itself. Sizes arrive as strings and are parsed, with unreadable values counted as 0.
 */
package com.sx.downlib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sx.downlib.R;
import com.sx.downlib.domain.DowningTaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per running task: title, progress (bytes, or segments for m3u8), speed and status.
 * Clicks reach the listener with tag 0 play, 1 pause/resume, 2 delete (long press), 3 restart.
 */
public class DowningTaskAdapter extends RecyclerView.Adapter<DowningTaskAdapter.Holder> {

    public interface OnItemClickListener {
        void clicked(DowningTaskInfo info, int tag);
    }

    /**
     * The list passed to the constructor or setTaskData, not a copy, so a removal here also
     * changes the caller's list.
     */
    private List<DowningTaskInfo> list;
    /**
     * May stay null, in which case taps do nothing.
     */
    private OnItemClickListener listener;

    public DowningTaskAdapter(List<DowningTaskInfo> list) {
        this.list = list;
    }

    public void setOnItemclickListenr(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setTaskData(List<DowningTaskInfo> data) {
        // A null list becomes an empty one, so later binds and removals have a list to work on.
        list = data == null ? new ArrayList<DowningTaskInfo>() : data;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose id matches. It animates that single removal, and it does
     * nothing if no row matches.
     */
    public void deleteItem(int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                list.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downing_task, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder h, int position) {
        final DowningTaskInfo info = list.get(position);
        long receive = toLong(info.getReceiveSize());
        long total = toLong(info.getTotalSize());
        // A url containing ".m3u8" is a segmented download, so its sizes are shown as raw counts
        // and not converted to KB or MB.
        boolean m3u8 = info.getTaskUrl() != null && info.getTaskUrl().contains(".m3u8");
        h.title.setText(info.getTitle());
        h.progress.setText(m3u8 ? receive + "/" + total : kb(receive) + "/" + kb(total));
        // Percent done in whole numbers, for example 512 of 2048 gives 25. A total of 0 or an
        // unparsable total shows 0 instead of dividing by zero.
        h.bar.setProgress(total > 0 ? (int) (receive * 100 / total) : 0);
        // Speed is shown only while statu is 1 and a speed is set. Otherwise the text is cleared
        // so a recycled row shows no old speed.
        h.speed.setText(info.getStatu() == 1 && info.getSpeed() != null ? info.getSpeed() : "");
        h.statu.setText(statuText(info.getStatu()));
        // Listeners are set again on every bind, so a recycled row always reports the info it now
        // shows. Tag 0 comes from the play button, 3 from restart, 1 from a tap on the row and 2
        // from a long press.
        h.play.setOnClickListener(click(info, 0));
        h.restart.setOnClickListener(click(info, 3));
        h.itemView.setOnClickListener(click(info, 1));
        h.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) listener.clicked(info, 2);
                // Returning true uses up the long press, so a plain row click does not follow it.
                return true;
            }
        });
    }

    private View.OnClickListener click(final DowningTaskInfo info, final int tag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.clicked(info, tag);
            }
        };
    }

    /**
     * Statuses 0 and 6 both show as waiting, 1 as downloading, 2 as completed, 3 as failed and 4
     * as paused. Any other value shows no text.
     */
    private static String statuText(int statu) {
        switch (statu) {
            case 0:
            case 6:
                return "等待中";
            case 1:
                return "下载中";
            case 2:
                return "已完成";
            case 3:
                return "下载失败";
            case 4:
                return "已暂停";
            default:
                return "";
        }
    }

    private static String kb(long bytes) {
        // Values under 1 MiB show whole KB, rounded down, for example 500000 gives 488KB. Larger
        // values show MB with one decimal, for example 5242880 gives 5.0MB.
        return bytes < 1024 * 1024 ? bytes / 1024 + "KB" : String.format("%.1fMB", bytes / 1048576f);
    }

    /**
     * A null, empty or non-numeric string gives 0 instead of throwing.
     */
    private static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView title, progress, speed, statu;
        ProgressBar bar;
        View play, restart;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.tv_task_title);
            progress = v.findViewById(R.id.tv_task_progress);
            speed = v.findViewById(R.id.tv_task_speed);
            statu = v.findViewById(R.id.tv_task_statu);
            bar = v.findViewById(R.id.pb_task);
            play = v.findViewById(R.id.btn_task_play);
            restart = v.findViewById(R.id.btn_task_restart);
        }
    }
}
