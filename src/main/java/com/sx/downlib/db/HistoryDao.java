/*
 * Maps HistoryInfo to and from the history table, holding a title and a url.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sx.downlib.domain.HistoryInfo;

/** Visited pages, newest first. */
public class HistoryDao extends BaseDao<HistoryInfo> {
    private HistoryDao(Context context) {
        // "id DESC" makes every read, including queryLimit pages, start from the highest id, which
        // is the newest row.
        super(context, "history", "id DESC");
    }

    public static HistoryDao getInstance(Context context) {
        return new HistoryDao(context);
    }

    @Override
    ContentValues values(HistoryInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("url", info.getUrl());
        return cv;
    }

    @Override
    HistoryInfo row(Cursor c) {
        HistoryInfo info = new HistoryInfo();
        info.setId(num(c, "id"));
        info.setTitle(str(c, "title"));
        info.setUrl(str(c, "url"));
        return info;
    }

    @Override
    int idOf(HistoryInfo info) {
        return info.getId();
    }
}
