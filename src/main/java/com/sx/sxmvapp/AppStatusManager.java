/*
 * Keeps one start-state int in an eager singleton created when the class loads; getAppStatus and
 * setAppStatus read and write it directly.
 */
package com.sx.sxmvapp;

/**
 * Process-wide start state: -1 until SplashActivity has run (a restored process starts at -1),
 * then 1.
 */
public class AppStatusManager {
    private static final AppStatusManager INSTANCE = new AppStatusManager();
    private int appStatus = -1;

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
