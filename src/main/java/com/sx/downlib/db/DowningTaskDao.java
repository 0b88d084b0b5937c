/*
 * Maps running downloads to and from the downingtask table in ascending id order, so the list
 * comes back in the order tasks were added. Its columns are those of DoneTaskInfo plus the status,
 * a proxy play url, a torrent path, an integer nowPoint and the speed text. getInstance returns a
 * new Dao on each call.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sx.downlib.domain.DowningTaskInfo;

public class DowningTaskDao extends BaseDao<DowningTaskInfo> {
    private DowningTaskDao(Context context) {
        super(context, "downingtask", "id");
    }

    public static DowningTaskDao getInstance(Context context) {
        return new DowningTaskDao(context);
    }

    @Override
    ContentValues values(DowningTaskInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("taskUrl", info.getTaskUrl());
        cv.put("title", info.getTitle());
        // statu and nowPoint are the only integer columns; sizes and speed are stored as strings.
        cv.put("statu", info.getStatu());
        cv.put("taskId", info.getTaskId());
        cv.put("localPath", info.getLocalPath());
        cv.put("filePath", info.getFilePath());
        cv.put("urlMd5", info.getUrlMd5());
        cv.put("proxyPlayUrl", info.getProxyPlayUrl());
        cv.put("postImgUrl", info.getPostImgUrl());
        cv.put("torrentPath", info.getTorrentPath());
        cv.put("nowPoint", info.getNowPoint());
        cv.put("totalSize", info.getTotalSize());
        cv.put("receiveSize", info.getReceiveSize());
        cv.put("speed", info.getSpeed());
        return cv;
    }

    @Override
    DowningTaskInfo row(Cursor c) {
        DowningTaskInfo info = new DowningTaskInfo();
        // The id comes from the table, so an info that was read back can be passed to updata or
        // delete.
        info.setId(num(c, "id"));
        info.setTaskUrl(str(c, "taskUrl"));
        info.setTitle(str(c, "title"));
        info.setStatu(num(c, "statu"));
        info.setTaskId(str(c, "taskId"));
        info.setLocalPath(str(c, "localPath"));
        info.setFilePath(str(c, "filePath"));
        info.setUrlMd5(str(c, "urlMd5"));
        info.setProxyPlayUrl(str(c, "proxyPlayUrl"));
        info.setPostImgUrl(str(c, "postImgUrl"));
        info.setTorrentPath(str(c, "torrentPath"));
        info.setNowPoint(num(c, "nowPoint"));
        info.setTotalSize(str(c, "totalSize"));
        info.setReceiveSize(str(c, "receiveSize"));
        // Speed is restored as the last stored string. The adapter shows it only while statu is 1.
        info.setSpeed(str(c, "speed"));
        return info;
    }

    @Override
    int idOf(DowningTaskInfo info) {
        return info.getId();
    }
}
