// Stand-in for com.fanjun.keeplive.KeepLive (not served): starts the foreground keep-alive service.
package com.fanjun.keeplive;

import android.app.Application;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

public class KeepLive {
    /** Both modes run the same foreground service here. */
    public enum RunMode { ENERGY }

    static ForegroundNotification foregroundNotification;
    static KeepLiveService keepLiveService;

    /**
     * runMode is ignored in this stub; in the KeepLive library it selects the keep-alive strategy.
     */
    public static void startWork(Application application, RunMode runMode,
                                 ForegroundNotification notification, KeepLiveService service) {
        foregroundNotification = notification;
        keepLiveService = service;
        ContextCompat.startForegroundService(application, new Intent(application, KeepLiveWorkService.class));
    }
}
