// Stand-in for com.xunlei.downloadlib.parameter.XLTaskInfo (Xunlei download library, not served).
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    /** No such task running (unknown id, or removed). */
    public static final int STATUS_IDLE = 0;
    /** Connecting or downloading. */
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;

    public long mTaskId;
    // volatile: written by the download thread, read on the main thread.
    public volatile long mFileSize;
    public volatile long mDownloadSize;
    /** Bytes per second. */
    public volatile long mDownloadSpeed;
    public volatile int mTaskStatus;
}
