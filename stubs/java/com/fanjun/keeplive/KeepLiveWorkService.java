// Part of the KeepLive stand-in: the foreground service that runs the app's KeepLiveService callbacks.
package com.fanjun.keeplive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fanjun.keeplive.config.ForegroundNotification;

public class KeepLiveWorkService extends Service {
    private static final String ACTION_CLICK = "com.fanjun.keeplive.CLICK";
    private static final int NOTIFY_ID = 13691;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ForegroundNotification fn = KeepLive.foregroundNotification;
        if (fn != null) {
            startForeground(NOTIFY_ID, buildNotification(fn));
        }
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            if (fn != null && fn.clickListener != null) {
                fn.clickListener.foregroundNotificationClick(this, intent);
            }
        } else if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onWorking();
        }
        return START_STICKY;
    }

    private Notification buildNotification(ForegroundNotification fn) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("keeplive", fn.title, NotificationManager.IMPORTANCE_LOW));
        }
        Intent click = new Intent(this, KeepLiveWorkService.class).setAction(ACTION_CLICK);
        PendingIntent pi = PendingIntent.getService(this, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        return new NotificationCompat.Builder(this, "keeplive")
                .setContentTitle(fn.title)
                .setContentText(fn.description)
                .setSmallIcon(fn.iconRes)
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (KeepLive.keepLiveService != null) {
            KeepLive.keepLiveService.onStop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
