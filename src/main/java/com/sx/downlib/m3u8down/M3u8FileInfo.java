/*
 * Serializable record for one m3u8 download task: its source url, where it is saved, its task id,
 * its state, and how many ts pieces are done out of the total. The helper fills in url, file path,
 * name, state, url hash and task id before passing the record to the loader. The other fields
 * start at fixed defaults. isRunning and threadCount are public fields with no accessors, so any
 * holder can change them directly.
 */
package com.sx.downlib.m3u8down;

import java.io.Serializable;

/**
 * 下载文件实体类
 */
public class M3u8FileInfo implements Serializable {
    //文件id
    private int id;
    //文件地址
    private String url;
    //文件名
    private String fileName;
    //文件下载完成标识
    private boolean finished = false;
    //文件保存
    private String filepath;
    //文件下载速度
    private String speed;

    /**
     * Starts as "0", so a task whose id was never set still returns a non-null id.
     */
    private String taskid = "0";

    /**
     * Stays null until setUrlMd5 is called.
     */
    private String urlmd5;

    //每个文件线程数量，默认3
    public int threadCount=3;

    //任务状态
    private int m3statu =4;

    /**
     * Starts empty rather than null. It is separate from filepath, which setFilePath sets and
     * which stays null until then.
     */
    private String saveFilePath ="";

    //当前下载的碎片
    private int curlTsNun =0;

    //ts总数量
    private int totalTs =0;

    public M3u8FileInfo() {
    }

    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    /**
     * No method in this class reads or changes it, so its value depends only on outside code.
     */
    public boolean isRunning=false;


    /**
     * Stores the index of the current piece in curlTsNun. Read together with totalTs it gives
     * progress, for example 30 of 120 pieces.
     */
    public void setCurTs(int curlTsNun) {
        this.curlTsNun=curlTsNun;
    }

    public int getCurTs() {
        return curlTsNun;
    }

    @Override
    public String toString() {
        // Leaves out threadCount, isRunning, saveFilePath and the current piece count.
        return "FileInfo{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", fileName='" + fileName + '\'' +
                ", finished=" + finished +
                ", filepath='" + filepath + '\'' +
                ", speed='" + speed + '\'' +
                ", taskid='" + taskid + '\'' +
                ", m3statu='" + m3statu + '\'' +
                ", totalTs='" + totalTs + '\'' +
                ", urlmd5='" + urlmd5 + '\'' +
                '}';
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean getFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getFilePath() {
        return filepath;
    }

    public void setFilePath(String filepath) {
        this.filepath = filepath;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setM3statu(int statu) {
        this.m3statu = statu;
    }

    public int getM3statu() {
        return m3statu;
    }

    public void setTotalTs(int totalTs) {
        this.totalTs = totalTs;
    }

    public int getTotalTs() {
        return totalTs;
    }

    public String getUrlMd5() {
        return urlmd5;
    }

    public void setUrlMd5(String urlmd5) {
        this.urlmd5 = urlmd5;
    }


}
