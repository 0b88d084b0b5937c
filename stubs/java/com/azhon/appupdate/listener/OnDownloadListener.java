// Stand-in for com.azhon.appupdate.listener.OnDownloadListener (appupdate library, not served).
package com.azhon.appupdate.listener;

import java.io.File;

/** All calls arrive on the main thread. */
public interface OnDownloadListener {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    /** The user declined the update. */
    void cancel();

    void error(Exception e);
}
