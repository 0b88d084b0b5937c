/*
 * Holds one line of remote configuration as parsed by Gson: short private fields match the JSON
 * keys, and the getters give them readable names.
 */
package com.sx.comon.util;

/**
 * Gson bean of a config line; field names are the JSON keys.
 */
public class configBea {
    private String on;
    private String bt;
    private String eb;
    private String mh;
    private String jj;
    /**
     * A key missing from the JSON leaves the default: null for strings, 0 here and false for ux.
     */
    private int v;
    private String dw;
    private String sh;
    private String hb;
    private String md;
    private boolean ux;

    public String getMovieUrl() {
        return on;
    }

    public String getBtUrl() {
        return bt;
    }

    public String getEbookUrl() {
        return eb;
    }

    public String getMhUrl() {
        return mh;
    }

    public String getApkJianjie() {
        return jj;
    }

    /**
     * Read as 0 when the config omits the version.
     */
    public int getVerCode() {
        return v;
    }

    public String getDwonAppUrl() {
        return dw;
    }

    public String getShareUrl() {
        return sh;
    }

    public String getHeiBan() {
        return hb;
    }

    public String getApkMd5() {
        return md;
    }

    public boolean getQiangZhi() {
        return ux;
    }
}
