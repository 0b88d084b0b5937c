/*
 * A plain holder for one row of the donetask table. Each field matches a column of the same name,
 * and the sizes are kept as strings.
 */
package com.sx.downlib.domain;

/** A finished download. */
public class DoneTaskInfo {
    /**
     * Stays 0 until the object is read from the table. While it is 0, BaseDao.add lets SQLite
     * choose the id.
     */
    private int id;
    private String taskUrl;
    private String title;
    private String taskId;
    private String localPath;
    private String filePath;
    private String urlMd5;
    private String postImgUrl;
    /**
     * Kept as text exactly as stored, so callers must parse it to do arithmetic.
     */
    private String totalSize;
    private String receiveSize;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrlMd5() {
        return urlMd5;
    }

    public void setUrlMd5(String urlMd5) {
        this.urlMd5 = urlMd5;
    }

    public String getPostImgUrl() {
        return postImgUrl;
    }

    public void setPostImgUrl(String postImgUrl) {
        this.postImgUrl = postImgUrl;
    }

    public String getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(String totalSize) {
        this.totalSize = totalSize;
    }

    public String getReceiveSize() {
        return receiveSize;
    }

    public void setReceiveSize(String receiveSize) {
        this.receiveSize = receiveSize;
    }
}
