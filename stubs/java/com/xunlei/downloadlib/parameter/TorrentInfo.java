// Stand-in for com.xunlei.downloadlib.parameter.TorrentInfo (Xunlei download library, not served).
package com.xunlei.downloadlib.parameter;

public class TorrentInfo {
    public TorrentFileInfo[] mSubFileInfo;
}
