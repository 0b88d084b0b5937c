/*
 * Holds four string counts and a list of nested entries, each a user id, a time and a comment
 * text, all kept as plain strings behind getters and setters that do no checking or conversion.
 */
package com.sx.sxmvapp.pic;

import java.util.List;

public class DanmuBean {
    private String znum;
    private String dnum;
    private String fnum;
    private String pnum;
    private List<danmubea> danmubea;

    public void setZnum(String znum) {
        this.znum = znum;
    }

    public String getZnum() {
        return znum;
    }

    public void setDnum(String dnum) {
        this.dnum = dnum;
    }

    public String getDnum() {
        return dnum;
    }

    public void setFnum(String fnum) {
        this.fnum = fnum;
    }

    public String getFnum() {
        return fnum;
    }

    public void setPnum(String pnum) {
        this.pnum = pnum;
    }

    public String getPnum() {
        return pnum;
    }

    public List<danmubea> getDanmubea() {
        return danmubea;
    }

    public void setDanmubea(List<danmubea> danmubea) {
        this.danmubea = danmubea;
    }
    
    /**
     * One entry of the list; the Gbusr accessors read and write the uid field, so the property
     * name and the field name differ.
     */
    public static class danmubea{
        private String uid;
        private String gbtime;
        private String gbcom;
        public String getGbusr() {
            return uid;
        }
        public void setGbusr(String gbusr) {
            this.uid = gbusr;
        }
        public String getGbtime() {
            return gbtime;
        }
        public void setGbtime(String gbtime) {
            this.gbtime = gbtime;
        }
        public String getGbcom() {
            return gbcom;
        }
        public void setGbcom(String gbcom) {
            this.gbcom = gbcom;
        }
    }
}
