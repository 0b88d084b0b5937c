/*
 * Process-wide singleton that holds an optional Context. It forwards task creation, stopping,
 * lookup and clearing to the M3u8Loader singleton it fetches when first built.
 */
package com.sx.downlib.m3u8down;

import android.content.Context;

import com.sx.downlib.M3u8Loader;

public class M3u8Download {
    private M3u8Loader mLoader = null;

    private static M3u8Download mInstance;
    private Context mContext = null;
    private static int mRunningRefCount = 0;

    /**
     * Every call takes the class lock before checking, so concurrent first calls still build only
     * one instance.
     */
    public static M3u8Download getInstance() {
        synchronized (M3u8Download.class) {
            synchronized (M3u8Download.class) {
                if (mInstance == null) {
                    mInstance = new M3u8Download();
                }

                return mInstance;
            }
        }
    }

    public synchronized int init(Context ctx) {
        return this.init(ctx, true);
    }

    public int init(Context ctx, boolean needContinuingDownloadReg) {
        synchronized (this) {
            // A null ctx keeps the Context stored earlier. The method returns the constant 8900 in
            // every case.
            if (ctx != null) {
                this.mContext = ctx;
            }

        }

        return 8900;
    }

    private M3u8Download() {
        this.mLoader = M3u8Loader.getInstance();
    }

    public void createM3u8Task(M3u8FileInfo m3u8FileInfo){
        mLoader.createM3u8Task(m3u8FileInfo);
    }


    public void stopTask(String taskId){
        // Stopping goes through the loader's getTaskStop.
        mLoader.getTaskStop(taskId);
    }

    public M3u8FileInfo getTaskInfo(String taskId){
       return mLoader.getTaskInfo(taskId);
    }

    public void clearTask(String taskId){
        mLoader.clearTask(taskId);
    }

}
