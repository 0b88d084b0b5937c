/*
 * Holds the context given at startup and turns a url, title and status into a new DowningTaskInfo,
 * which a DownLoadPresenter then adds. init must run first, because addNewTask, getContexts and
 * the toast callback all read the stored context, and init also passes that context to
 * M3U8DownloadTaskHelper.
 */
package com.sx.downlib;

import android.content.Context;

import com.sx.comon.util.MD5Utils;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.domain.DoneTaskInfo;
import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.listener.ITask;
import com.sx.downlib.m3u8down.M3U8DownloadTaskHelper;
import com.sx.downlib.presenter.DownLoadPresenter;

import java.util.List;

/**
 * Entry point of the download module: keeps the app context and adds tasks through
 * DownLoadPresenter into the download folder.
 */
public class TaskLibHelper {
    /**
     * Set only by init; it stays null until init runs.
     */
    private static Context contexts;

    /**
     * One callback shared by every presenter made here. Done and running list updates are ignored,
     * and a repeat-add message is shown as a toast.
     */
    private static final ITask TOAST_TASK = new ITask() {
        @Override
        public void updateDoneTask(List<DoneTaskInfo> list) {
        }

        @Override
        public void updateIngTask(List<DowningTaskInfo> list) {
        }

        @Override
        public void repeatAdd(String message) {
            ToastUtil.show(contexts, message);
        }
    };

    public static void init(Context context) {
        contexts = context;
        M3U8DownloadTaskHelper.init(context);
    }

    public static Context getContexts() {
        return contexts;
    }

    /**
     * statu 1 starts the task now, 0 records it to start when a running one ends.
     */
    public static void addNewTask(String url, String title, int statu) {
        DowningTaskInfo info = new DowningTaskInfo();
        info.setTaskUrl(url);
        info.setTitle(title);
        info.setStatu(statu);
        // Every new task is placed under the base folder Params returns for argument 1.
        info.setLocalPath(Params.getBasePath(contexts, 1));
        // Hashing the url means the same url always gives the same urlMd5.
        info.setUrlMd5(MD5Utils.stringToMD5(url));
        // A new presenter is made for each call, and it reports back only through TOAST_TASK.
        new DownLoadPresenter(contexts, TOAST_TASK).addTask(info);
    }
}
