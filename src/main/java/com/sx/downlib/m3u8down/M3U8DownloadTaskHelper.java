package com.sx.downlib.m3u8down;

import android.content.Context;

/**
 * Static entry point. Every call is forwarded to the M3u8Download singleton, and the task methods
 * are synchronized on this helper.
 */
public class M3U8DownloadTaskHelper {

    private static final String TAG = "M3U8DownloadTaskHelper";

    /**
     * Hands the Context to M3u8Download. A null ctx keeps any Context stored earlier.
     */
    public static void init(Context ctx){
        M3u8Download.getInstance().init(ctx);
    }

    private M3U8DownloadTaskHelper() {

    }
    /**
     * volatile lets the double-checked locking in instance() publish a fully built object to other
     * threads.
     */
    private static volatile M3U8DownloadTaskHelper instance = null;
    public static M3U8DownloadTaskHelper instance() {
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
     * @param m3u8md5name
     * @param m3title
     * @return
     */
    public synchronized String addM3u8Task(String m3u8Url, String m3u8path, String title,String m3u8md5name,String m3title,int m3statu){
        // m3u8md5name is stored as the URL hash. m3title becomes the task id and is returned
        // unchanged, while title only becomes the file name.
        M3u8FileInfo m3u8FileInfo=new M3u8FileInfo();
        m3u8FileInfo.setFilePath(m3u8path);
        m3u8FileInfo.setFileName(title);
        m3u8FileInfo.setUrl(m3u8Url);
        m3u8FileInfo.setM3statu(m3statu);
        m3u8FileInfo.setUrlMd5(m3u8md5name);
        m3u8FileInfo.setTaskid(m3title);
        M3u8Download.getInstance().createM3u8Task(m3u8FileInfo);
        return m3title;
    }


    /**
     * 停止任务
     * @param title
     */
    public synchronized void stopTask(String title){
         M3u8Download.getInstance().stopTask(title);
    }

    /**
     * 获取任务
     * @param title
     */
    public synchronized M3u8FileInfo getTaskInfo(String title){
        return M3u8Download.getInstance().getTaskInfo(title);
    }


    /**
     * 清除任务
     * @param title
     */
    public synchronized void clearTask(String title){
        M3u8Download.getInstance().clearTask(title);
    }
}
