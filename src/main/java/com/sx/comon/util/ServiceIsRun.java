/*
 * Checks whether a service with a given class name is among the running services the system
 * reports.
 */
package com.sx.comon.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ServiceIsRun {
    /** Whether a service of this class name is running in the app. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        if (list == null) return false;
        for (ActivityManager.RunningServiceInfo info : list) {
            // The match is on the exact fully qualified class name, so a simple name like
            // "DownService" never matches.
            if (info.service.getClassName().equals(className)) return true;
        }
        return false;
    }
}
