/*
 * Holds one playlist segment as a plain value: the constructor fixes url and seconds, while the
 * start offset and the local file name are filled in later through their setters, so they read as
 * 0 and null until then.
 */
package com.sx.downlib.m3u8down;

/**
 * One segment: its url (absolute, or relative to the playlist's base path), its duration in
 * seconds, its date (start offset in ms, set by M3U8.addTs) and the local name parseIndex wrote.
 */
public class M3U8Ts {
    private String url;
    private float seconds;
    private long longDate;
    private String fileName;

    public M3U8Ts(String url, float seconds) {
        this.url = url;
        this.seconds = seconds;
    }

    public String getUrl() {
        return url;
    }

    public float getSeconds() {
        return seconds;
    }

    public long getLongDate() {
        return longDate;
    }

    public void setLongDate(long longDate) {
        this.longDate = longDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // A segment of 4.0 seconds whose file name is a.ts prints as a.ts(4.0s).
        return fileName + "(" + seconds + "s)";
    }
}
