/*
 * Shows the download centre in two tabs. The first tab hosts DownloadingTaskFragment, fed by a
 * DownLoadPresenter; the second is a list of finished tasks loaded from DoneTaskDao. The activity
 * implements ITask, so the presenter reports progress through updateIngTask, which also reloads
 * the finished list when its size changes. Tapping a finished task opens PlayerActivity on its
 * local file.
 */
package com.sx.downlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.google.android.material.tabs.TabLayout;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.db.DoneTaskDao;
import com.sx.downlib.domain.DoneTaskInfo;
import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.fragment.DownloadingTaskFragment;
import com.sx.downlib.listener.ITask;
import com.sx.downlib.presenter.DownLoadPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The download centre: tab "downloading" holds DownloadingTaskFragment, tab "done" lists the
 * finished tasks; a tap on one plays its local file.
 */
public class DownloadMainActivity extends AppCompatActivity implements ITask {
    private DownloadingTaskFragment downingFragment;
    private RecyclerView doneList;
    private final DoneAdapter doneAdapter = new DoneAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_main);
        // The activity is passed twice, as context and as the ITask that receives updates.
        DownLoadPresenter presenter = new DownLoadPresenter(this, this);
        downingFragment = DownloadingTaskFragment.getInstance();
        // The presenter is handed to the fragment before the transaction commits, so it is in
        // place when the fragment starts.
        downingFragment.setPresenter(presenter);
        // replace rather than add keeps one downloading fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_downing, downingFragment).commit();
        doneList = findViewById(R.id.rv_done_task);
        doneList.setLayoutManager(new LinearLayoutManager(this));
        doneList.setAdapter(doneAdapter);
        // The finished list is filled from the database straight away, before any progress update
        // arrives.
        updateDoneTask(DoneTaskDao.getInstance(this).queryAll());
        TabLayout tabs = findViewById(R.id.tl_download_tabs);
        tabs.addTab(tabs.newTab().setText(R.string.dl_tab_downing));
        tabs.addTab(tabs.newTab().setText(R.string.dl_tab_done));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 shows the downloading container and tab 1 the finished list; the two views
                // are toggled, never both shown by this listener.
                boolean done = tab.getPosition() == 1;
                findViewById(R.id.fl_downing).setVisibility(done ? View.GONE : View.VISIBLE);
                doneList.setVisibility(done ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Started last, after the fragment, list and tabs exist, so early updates have somewhere
        // to go.
        presenter.initDownloadLiveData(this);
    }

    @Override
    public void updateDoneTask(List<DoneTaskInfo> list) {
        // A null list is swapped for an empty one so getItemCount never touches null.
        doneAdapter.data = list == null ? new ArrayList<DoneTaskInfo>() : list;
        doneAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateIngTask(List<DowningTaskInfo> list) {
        downingFragment.FlushData(list);
        // Each progress update queries the database for finished tasks.
        List<DoneTaskInfo> done = DoneTaskDao.getInstance(this).queryAll();
        // Only a change in count triggers a reload: for example 3 shown and 4 stored reloads,
        // while 3 and 3 does not.
        if (done != null && done.size() != doneAdapter.getItemCount()) {
            updateDoneTask(done);
        }
    }

    @Override
    public void repeatAdd(String message) {
        ToastUtil.show(this, message);
    }

    private class DoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<DoneTaskInfo> data = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_done_task, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is enough to
            // hold the row view.
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DoneTaskInfo info = data.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_done_title)).setText(info.getTitle());
            ((TextView) holder.itemView.findViewById(R.id.tv_done_path)).setText(info.getFilePath());
            // The listener is set on every bind, so a recycled row always plays the task now shown
            // in it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DownloadMainActivity.this, PlayerActivity.class);
                    // The local file path and title are the extras PlayerActivity is started with.
                    intent.putExtra("bfdz", info.getFilePath());
                    intent.putExtra("title", info.getTitle());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
