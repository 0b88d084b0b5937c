// Stand-in for com.xunlei.downloadlib.parameter.TorrentFileInfo (Xunlei download library, not served).
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
    public String mFileName;
    public long mFileSize;
}
