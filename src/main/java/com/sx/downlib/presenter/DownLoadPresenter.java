/*
 * Adds, deduplicates and restarts downloads and hands them to the matching engine. URLs containing
 * .m3u8 go to M3U8DownloadTaskHelper, http and ed2k links to XLTaskHelper.addThunderTask, magnet
 * and other links to addMagnetTask, and chosen torrent subfiles to addTorrentTask. Before adding,
 * the done and in-progress tables are searched by urlMd5, and a repeat is reported through
 * iTask.repeatAdd instead. A new task is saved as a DowningTaskInfo row carrying the engine's task
 * id, then an UPDATE_PROGERSS broadcast with that id is sent. initDownloadLiveData passes the
 * activity's live task list to iTask.updateIngTask.
 */
package com.sx.downlib.presenter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.sx.comon.util.MD5Utils;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.DownloadMainActivity;
import com.sx.downlib.db.DoneTaskDao;
import com.sx.downlib.db.DowningTaskDao;
import com.sx.downlib.domain.DoneTaskInfo;
import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.listener.ITask;
import com.sx.downlib.m3u8down.M3U8DownloadTaskHelper;
import com.sx.downlib.model.MovieDownloadDataModel;
import com.sx.downlib.utils.BroadCastUtils;
import com.xunlei.downloadlib.ClearFileNameUtils;
import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentInfo;

import java.io.File;
import java.util.List;

public class DownLoadPresenter {

    private Context context;
    private ITask iTask;
    /**
     * Static and shared by every instance. Each add*Task helper overwrites it; when the library
     * throws, addThunderTask and addMagnetTask set it to null.
     */
    private static String taskId;
    private MovieDownloadDataModel downloadDataModel;

    public DownLoadPresenter(Context context, ITask iTask) {
        this.context = context;
        this.iTask = iTask;
    }
    /**
     * 添加一个下载任务
     */
    public void addTask(DowningTaskInfo downingTaskInfo) {
        // The done table is checked first, so when both tables hold the urlMd5, the finished
        // message is the one shown.
        DoneTaskDao doneTaskDao = DoneTaskDao.getInstance(context);
        ///查询已完成库中是否存在该任务
        List<DoneTaskInfo> doneTaskInfos = doneTaskDao.queryForFeilds("urlMd5", downingTaskInfo.getUrlMd5());
        //已经下载完成
        if (doneTaskInfos != null && doneTaskInfos.size() > 0) {
            iTask.repeatAdd("该片已下载完成了，去中心看看吧");
            return;
        }
        String taskUrl = downingTaskInfo.getTaskUrl();
        DowningTaskDao downingTaskDao = DowningTaskDao.getInstance(context);
        List<DowningTaskInfo> downing = downingTaskDao.queryForFeilds("urlMd5", downingTaskInfo.getUrlMd5());
        // A null urlMd5 skips this in-progress check.
        if (downing != null && downingTaskInfo.getUrlMd5() != null && downing.size() > 0) {
            iTask.repeatAdd("该片正在下载，去下载中心看看吧");
            return;
        }
        String localPath = downingTaskInfo.getLocalPath();
        // The .m3u8 test comes first, so an http URL containing .m3u8 anywhere is treated as a
        // playlist rather than a plain download.
        if (taskUrl.contains(".m3u8")) {
            taskId = addM3u8Task(taskUrl, localPath, "index.m3u8", downingTaskInfo.getUrlMd5(), downingTaskInfo.getStatu());
            // The stored file path sits in a folder named after the task id, for example
            // localPath/4c4m_<millis>/index.m3u8.
            downingTaskInfo.setFilePath(localPath + File.separator + taskId + File.separator + "index.m3u8");
        } else if (taskUrl.indexOf("http") == 0 || taskUrl.indexOf("ed2k:") == 0) {
            String fileName = ClearFileNameUtils.clearName(XLTaskHelper.instance().getFileName(taskUrl));
            downingTaskInfo.setFilePath(localPath + File.separator + fileName);
            downingTaskInfo.setTitle(fileName);
            taskId = addThunderTask(taskUrl, localPath, null, context, downingTaskInfo.getTaskId());
            // The proxy play URL is built from the same cleaned file name as filePath and title,
            // so all three refer to one local file.
            downingTaskInfo.setProxyPlayUrl(XLTaskHelper.instance().getLoclUrl(localPath + File.separator + fileName));
        } else {
            String name = XLTaskHelper.instance().getFileName(taskUrl);
            name = ClearFileNameUtils.clearName(name);
            Log.i("获取到名字为", name);
            if (taskUrl.startsWith("magnet")) {
                Log.i("magnet", "类型");
                taskId = addMagnetTask(taskUrl, localPath, name);
                downingTaskInfo.setTitle(name);
            } else {
                Log.i("其它", "类型");
                taskId = addMagnetTask(getRealUrl(taskUrl), localPath, name);//添加任务
            }
        }
        // A task the library refused is not stored and only a toast is shown, as in addTorrentTask.
        if (taskId == null) {
            ToastUtil.show(context, "下载出错，请重试");
            return;
        }
        // The row is saved only once an id is known, and the broadcast carries the same id so
        // listeners can match it.
        downingTaskInfo.setTaskId(taskId);
        downingTaskDao.add(downingTaskInfo);

        Intent intent = new Intent();
        intent.putExtra(Params.TASK_ID, taskId);
        BroadCastUtils.sendIntentBroadCask(context, intent, Params.UPDATE_PROGERSS);
    }

    /**
     * The id 4c4m_ plus the current milliseconds is written to taskId before the call. If the
     * helper throws, that id is returned; otherwise the helper's return value is used.
     */
    private static String addM3u8Task(String url, String localPath, String fileName, String orgtaskurlMd5, int statu) {
        try {
            long currentTime = System.currentTimeMillis();
            String tmpTaskId = "4c4m_" + currentTime;
            taskId = tmpTaskId;
            taskId = M3U8DownloadTaskHelper.instance().addM3u8Task(url, localPath, fileName, orgtaskurlMd5, tmpTaskId, statu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskId;
    }



    /**
     * Must run before anything is observed, since subcribe uses downloadDataModel, which stays
     * null until here. The model is scoped to the activity.
     */
    public void initDownloadLiveData(DownloadMainActivity downloadMainActivity) {
        downloadDataModel = ViewModelProviders.of(downloadMainActivity).get(MovieDownloadDataModel.class);
        subcribe(downloadMainActivity);
    }
    private void subcribe(DownloadMainActivity downloadMainActivity) {
        // The observer is bound to the activity's lifecycle, so updates stop once it is destroyed.
        // Each change passes the full list to iTask.updateIngTask.
        final Observer<List<DowningTaskInfo>> observer = new Observer<List<DowningTaskInfo>>() {
            @Override
            public void onChanged(List<DowningTaskInfo> tasks) {
                iTask.updateIngTask(tasks);
            }
        };
        downloadDataModel.getRealTimeTaskInfo().observe(downloadMainActivity, observer);
    }

    /**
     * Restarts a stored task using the same order of URL tests as addTask. Any exception is
     * printed, and the broadcast is then skipped.
     */
    public void restartNormalTask(DowningTaskInfo downingTaskInfo) {
        try {
            Intent intent = new Intent();
            if (downingTaskInfo.getTaskUrl().contains(".m3u8")) {
                // The playlist restarts under its stored task id with statu 1, and its title is
                // passed as the file name. Its row is not changed here.
                M3U8DownloadTaskHelper.instance().addM3u8Task(downingTaskInfo.getTaskUrl(), downingTaskInfo.getLocalPath(), downingTaskInfo.getTitle(), downingTaskInfo.getUrlMd5(), downingTaskInfo.getTaskId(), 1);
                intent.putExtra(Params.TASK_ID, downingTaskInfo.getTaskId());
            } else if (downingTaskInfo.getTaskUrl().indexOf("http") == 0 || downingTaskInfo.getTaskUrl().indexOf("ed2k:") == 0) {
                String thunderTaskId = addThunderTask(downingTaskInfo.getTaskUrl(), downingTaskInfo.getLocalPath(), null, context, downingTaskInfo.getTaskId());
                // A task the library refused leaves the row with its own id.
                if (thunderTaskId == null) {
                    return;
                }
                // The play URL uses the stored title as file name, matching how addTask set the
                // title and the play URL from one name.
                String loclUrl = XLTaskHelper.instance().getLoclUrl(downingTaskInfo.getLocalPath() + File.separator + downingTaskInfo.getTitle());
                intent.putExtra(Params.TASK_ID, thunderTaskId);
                downingTaskInfo.setProxyPlayUrl(loclUrl);
                downingTaskInfo.setTaskId(thunderTaskId);
                DowningTaskDao.getInstance(context).updata(downingTaskInfo);
            } else {
                // Torrent rows restart through restartTorrent, and the broadcast that follows
                // carries no TASK_ID extra.
                restartTorrent(downingTaskInfo);
            }
            BroadCastUtils.sendIntentBroadCask(context, intent, Params.UPDATE_PROGERSS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * downloadTaskId is handed to the engine with the URL. The result is turned into a string and
     * also written to the shared taskId.
     */
    private static String addThunderTask(String url, String localPath, String name, Context mcontext, String downloadTaskId) {
        try {
            taskId = String.valueOf(XLTaskHelper.instance().addThunderTask(url, localPath, name, downloadTaskId));
        } catch (Exception e) {
            e.printStackTrace();
            taskId = null;
        }
        return taskId;
    }

    private static String addMagnetTask(String url, String localPath, String name) {
        try {
            taskId = String.valueOf(XLTaskHelper.instance().addMagnetTask(url, localPath, name));
        } catch (Exception e) {
            e.printStackTrace();
            taskId = null;
        }
        return taskId;
    }

    public static String getRealUrl(String url) {
        if (url.startsWith("thunder://")) {
            return XLDownloadManager.getInstance().parserThunderUrl(url);
        } else {
            return url;
        }
    }
    /**
     * 添加一个torrent下载任务
     */
    public void addTorrentTask(DoneTaskInfo doneTaskInfo, String torrentpath, int selectedPoint, TorrentInfo torrentInfo) {
        // The hash covers the torrent URL plus the chosen subfile name, so each subfile of one
        // torrent is its own task. selectedPoint must be a valid index, since it is read here
        // outside the try.
        String urlmd5 = MD5Utils.stringToMD5(doneTaskInfo.getTaskUrl() + torrentInfo.mSubFileInfo[selectedPoint].mFileName);
        DowningTaskDao downingTaskDao = DowningTaskDao.getInstance(context);
        List<DowningTaskInfo> downing = downingTaskDao.queryForFeilds("urlMd5", urlmd5);
        // Unlike addTask, the in-progress table is checked before the done table.
        if (downing != null && downing.size() > 0) {
            iTask.repeatAdd("该影片已在下载列表中");
        } else {//查看是不是已经下载完成了
            DoneTaskDao doneTaskDao = DoneTaskDao.getInstance(context);
            List<DoneTaskInfo> doneTaskInfos = doneTaskDao.queryForFeilds("urlMd5", urlmd5);
            if (doneTaskInfos != null && doneTaskInfos.size() > 0) {
                iTask.repeatAdd("该影片已下载完成");
            } else {
                DowningTaskInfo downingTaskInfo = new DowningTaskInfo();
                // If another row already uses this torrent file, the new row gets statu 6;
                // otherwise it gets 1.
                List<DowningTaskInfo> torrentDowning = downingTaskDao.queryForFeilds("torrentPath", torrentpath);
                if (torrentDowning != null && torrentDowning.size() > 0) {
                    downingTaskInfo.setStatu(6);
                } else {
                    downingTaskInfo.setStatu(1);
                }
                try {
                    // The play URL is fetched before the task is added. If either call throws,
                    // nothing is stored and a toast is shown.
                    String playUrl = XLTaskHelper.instance().getLoclUrl(doneTaskInfo.getLocalPath() + File.separator + torrentInfo.mSubFileInfo[selectedPoint].mFileName);
                    String taskString = String.valueOf(XLTaskHelper.instance().addTorrentTask(torrentpath, doneTaskInfo.getLocalPath(), selectedPoint));
                    //填入信息
                    downingTaskInfo.setTaskUrl(doneTaskInfo.getTaskUrl());
                    downingTaskInfo.setPostImgUrl(doneTaskInfo.getPostImgUrl());
                    downingTaskInfo.setTaskId(taskString);
                    downingTaskInfo.setNowPoint(selectedPoint);
                    downingTaskInfo.setProxyPlayUrl(playUrl);
                    downingTaskInfo.setTitle(torrentInfo.mSubFileInfo[selectedPoint].mFileName);
                    downingTaskInfo.setPostImgUrl(doneTaskInfo.getPostImgUrl());
                    downingTaskInfo.setLocalPath(doneTaskInfo.getLocalPath());
                    downingTaskInfo.setTorrentPath(torrentpath);
                    downingTaskInfo.setUrlMd5(urlmd5);
                    downingTaskInfo.setTotalSize(torrentInfo.mSubFileInfo[selectedPoint].mFileSize + "");
                    downingTaskInfo.setReceiveSize("0");
                    downingTaskInfo.setFilePath(doneTaskInfo.getLocalPath() + "/" + torrentInfo.mSubFileInfo[selectedPoint].mFileName);

                    downingTaskDao.add(downingTaskInfo);

                    Intent intent = new Intent();
                    intent.putExtra(Params.TASK_ID, taskString);
                    BroadCastUtils.sendIntentBroadCask(context, intent, Params.UPDATE_PROGERSS);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(context, "下载出错，请重试");
                }
            }
        }
    }

    public void restartTorrent(DowningTaskInfo downingTaskInfo) {
        try {
            int nowPoint = downingTaskInfo.getNowPoint();
            // The subfile index saved at add time picks the same file again, and the new engine id
            // replaces the old one.
            String taskstring = String.valueOf(XLTaskHelper.instance().addTorrentTask(downingTaskInfo.getTorrentPath(), downingTaskInfo.getLocalPath(), nowPoint));
            DowningTaskDao downingTaskDao = DowningTaskDao.getInstance(context);
            // Only the first row with the same urlMd5 is updated, to statu 1 with the new id. The
            // passed object itself keeps its old values.
            List<DowningTaskInfo> tasks = downingTaskDao.queryForFeilds("urlMd5", downingTaskInfo.getUrlMd5());
            if (tasks != null && tasks.size() > 0) {
                tasks.get(0).setStatu(1);
                tasks.get(0).setTaskId(taskstring);
                downingTaskDao.updata(tasks.get(0));
                Intent intent = new Intent();
                intent.putExtra(Params.TASK_ID, taskstring);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
