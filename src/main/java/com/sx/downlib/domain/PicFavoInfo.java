/*
 * A holder for one row of the picfavo table: its id, a picture name, a pid and a picture path.
 */
package com.sx.downlib.domain;

public class PicFavoInfo {
    /**
     * 0 until the object is read back. PicfavoDao returns the highest id first.
     */
    private int id;
    private String picname;
    private String pid;
    private String picpath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPicname() {
        return picname;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }
}
