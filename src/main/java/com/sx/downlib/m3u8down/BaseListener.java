package com.sx.downlib.m3u8down;

/**
 * 文件下载回调
 */
public interface BaseListener {

    /**
     * 开始
     */
    void onStart();

    /**
     * 下载错误
     *
     */
    void onError(Throwable t);

}
