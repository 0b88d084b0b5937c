/*
 * Receives a broadcast carrying a movie URL and title and adds it as a download task. The task
 * starts at once unless three or more stored tasks already have statu 1, in which case it is added
 * as waiting.
 */
package com.sx.sxmvapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sx.downlib.TaskLibHelper;
import com.sx.downlib.db.DowningTaskDao;
import com.sx.downlib.domain.DowningTaskInfo;

import java.util.List;

public class LocalDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String burl = intent.getStringExtra("movieurl");
        String title = intent.getStringExtra("MVTITLE");
        List<DowningTaskInfo> tsInfoList = DowningTaskDao.getInstance(context).queryForFeilds("statu", 1);
        // A null query result is handled like an empty list, so the new task starts directly.
        if (tsInfoList != null && tsInfoList.size() >= 3) {//已有3个及以上任务在下载，新任务加入等待
            TaskLibHelper.addNewTask(burl, title, 0);
        } else {//下载中的任务不足3个，直接开始
            TaskLibHelper.addNewTask(burl, title, 1);
        }
    }
}
