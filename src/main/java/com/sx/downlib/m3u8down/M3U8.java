/*
 * Builds a playlist in memory. Lines are added in order through addLines and segments through
 * addTs, and the two are linked by their order: a segment must be added before the non-tag line
 * that names it. addTs gives each segment a running start offset, so the segment times and endTime
 * stay consistent only if segments are added in play order.
 */
package com.sx.downlib.m3u8down;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed playlist: base path, index name, the lines of the local playlist, the key url and the
 * segments. Times are ms from the first segment; the download window is -1 (open).
 */
public class M3U8 {
    private String basepath;
    private String indexName;
    private String keyUrl;
    /**
     * Every line added is kept in order, tags included. getLines returns this list itself, not a
     * copy.
     */
    private final List<String> lines = new ArrayList<>();
    private final List<M3U8Ts> tsList = new ArrayList<>();
    private long endTime;

    public String getBasepath() {
        return basepath;
    }

    public void setBasepath(String basepath) {
        this.basepath = basepath;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getKeyUrl() {
        return keyUrl;
    }

    public void setKeyUrl(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    /**
     * parseIndex adds each segment's local name right after the segment, so a line that is not a
     * tag names the last segment added.
     */
    public void addLines(String line) {
        lines.add(line);
        // A plain line that comes before any segment is only stored, because there is no segment
        // yet to name.
        if (!line.startsWith("#") && !tsList.isEmpty()) {
            tsList.get(tsList.size() - 1).setFileName(line);
        }
    }

    public List<String> getLines() {
        return lines;
    }

    public void addTs(M3U8Ts ts) {
        // Each segment starts where the previous one ended. For example, segments of 10 s and 8.5
        // s get offsets 0 and 10000, and endTime becomes 18500.
        ts.setLongDate(endTime);
        // Converting seconds to ms with a cast drops any fraction below one ms.
        endTime += (long) (ts.getSeconds() * 1000);
        tsList.add(ts);
    }

    public List<M3U8Ts> getTsList() {
        // Returns the live list, so changes a caller makes show up here.
        return tsList;
    }

    public long getStartTime() {
        return 0;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartDownloadTime() {
        return -1;
    }

    public long getEndDownloadTime() {
        return -1;
    }
}
