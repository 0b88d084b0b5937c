/*
 * A plain mutable holder with no logic: every field stays null or 0 until its setter runs.
 */
package com.sx.sxmvapp.search;

/**
 * One search result, filled by SearchMovieActivity from a resource site's detail XML; urls holds
 * the episodes as "title$url#title$url".
 */
public class SechMovInfo {
    private String name;
    private String fm;
    private String diqu;
    private String year;
    private String remark;
    /**
     * With two episodes urls reads "E1$u1#E2$u2": splitting on '#' gives the episodes, and then on
     * '$' each one's title and url.
     */
    private String urls;
    private int xlnum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public String getDiqu() {
        return diqu;
    }

    public void setDiqu(String diqu) {
        this.diqu = diqu;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public int getXlnum() {
        return xlnum;
    }

    public void setXlnum(int xlnum) {
        this.xlnum = xlnum;
    }
}
