/*
 * Static entry point for the m3u8 downloader. init hands a Context to the M3u8Download singleton,
 * and each task method forwards to that same singleton, which passes the call on to M3u8Loader.
 * instance() lazily builds a single helper. The task methods are synchronized on the helper, so
 * calls made through it run one at a time.
 */
package com.sx.downlib.m3u8down;

import android.content.Context;

public class M3U8DownloadTaskHelper {

    private static final String TAG = "M3U8DownloadTaskHelper";

    /**
     * A null ctx leaves any earlier Context in place, because M3u8Download.init stores only
     * non-null values.
     */
    public static void init(Context ctx){
        M3u8Download.getInstance().init(ctx);
    }

    private M3U8DownloadTaskHelper() {

    }
    private static volatile M3U8DownloadTaskHelper instance = null;
    public static M3U8DownloadTaskHelper instance() {
        // The outer check skips locking once the helper exists. The inner check, made under the
        // lock, stops two threads that both saw null from each creating a helper.
        if (instance == null) {
            synchronized (M3U8DownloadTaskHelper.class) {
                if (instance == null) {
                    instance = new M3U8DownloadTaskHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 添加m3u8任务
     * @param m3u8Url
     * @param m3u8path
     * @param title
     * @param urlMd5
     * @param taskId
     * @return
     */
    public synchronized String addM3u8Task(String m3u8Url, String m3u8path, String title,String urlMd5,String taskId,int m3statu){
        // taskId is returned unchanged, while title only becomes the file name.
        M3u8FileInfo m3u8FileInfo=new M3u8FileInfo();
        // m3statu becomes the task's starting state. When no state is set, the field defaults to
        // 4.
        m3u8FileInfo.setFilePath(m3u8path);
        m3u8FileInfo.setFileName(title);
        m3u8FileInfo.setUrl(m3u8Url);
        m3u8FileInfo.setM3statu(m3statu);
        m3u8FileInfo.setUrlMd5(urlMd5);
        m3u8FileInfo.setTaskid(taskId);
        M3u8Download.getInstance().createM3u8Task(m3u8FileInfo);
        return taskId;
    }


    /**
     * 停止任务
     * @param taskId
     */
    public synchronized void stopTask(String taskId){
         M3u8Download.getInstance().stopTask(taskId);
    }

    /**
     * 获取任务
     * @param taskId
     */
    public synchronized M3u8FileInfo getTaskInfo(String taskId){
        return M3u8Download.getInstance().getTaskInfo(taskId);
    }


    /**
     * 清除任务
     * @param taskId
     */
    public synchronized void clearTask(String taskId){
        M3u8Download.getInstance().clearTask(taskId);
    }
}
