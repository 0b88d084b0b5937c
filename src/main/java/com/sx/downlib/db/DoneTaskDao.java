/*
 * Maps finished downloads to and from the donetask table in ascending id order, so the oldest
 * finished task comes first. A new Dao is returned on each getInstance call, and the only state it
 * holds is the context and the fixed table settings.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sx.downlib.domain.DoneTaskInfo;

public class DoneTaskDao extends BaseDao<DoneTaskInfo> {
    private DoneTaskDao(Context context) {
        super(context, "donetask", "id");
    }

    public static DoneTaskDao getInstance(Context context) {
        return new DoneTaskDao(context);
    }

    @Override
    ContentValues values(DoneTaskInfo info) {
        ContentValues cv = new ContentValues();
        // Sizes are written as the same strings the info holds, because the table stores them as
        // TEXT.
        cv.put("taskUrl", info.getTaskUrl());
        cv.put("title", info.getTitle());
        cv.put("taskId", info.getTaskId());
        cv.put("localPath", info.getLocalPath());
        cv.put("filePath", info.getFilePath());
        cv.put("urlMd5", info.getUrlMd5());
        cv.put("postImgUrl", info.getPostImgUrl());
        cv.put("totalSize", info.getTotalSize());
        cv.put("receiveSize", info.getReceiveSize());
        return cv;
    }

    @Override
    DoneTaskInfo row(Cursor c) {
        DoneTaskInfo info = new DoneTaskInfo();
        // The id is read back so that updata and delete on this object can find its row.
        info.setId(num(c, "id"));
        info.setTaskUrl(str(c, "taskUrl"));
        info.setTitle(str(c, "title"));
        info.setTaskId(str(c, "taskId"));
        info.setLocalPath(str(c, "localPath"));
        info.setFilePath(str(c, "filePath"));
        info.setUrlMd5(str(c, "urlMd5"));
        info.setPostImgUrl(str(c, "postImgUrl"));
        info.setTotalSize(str(c, "totalSize"));
        info.setReceiveSize(str(c, "receiveSize"));
        return info;
    }

    @Override
    int idOf(DoneTaskInfo info) {
        return info.getId();
    }
}
