/*
 * Polls the task table about once a second on the main looper and publishes the rows. onCreate
 * starts the loop, each tick schedules the next one, and onDestroy removes the pending tick so the
 * loop ends with the service.
 */
package com.sx.downlib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sx.downlib.db.DowningTaskDao;
import com.sx.downlib.model.MovieDownloadDataModel;

/**
 * Keeps the download progress flowing: about every second the task rows go into
 * MovieDownloadDataModel, whose observer refreshes them in the download centre.
 */
public class DownLoadService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // queryAll runs on the main thread, because this handler is bound to the main looper.
            MovieDownloadDataModel.postTaskInfo(DowningTaskDao.getInstance(DownLoadService.this).queryAll());
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.post(tick);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and the new
        // instance restarts polling through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
