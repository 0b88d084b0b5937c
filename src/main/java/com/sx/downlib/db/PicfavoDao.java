/*
 * Maps PicFavoInfo to and from the picfavo table, holding a name, pid and path for each picture.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sx.downlib.domain.PicFavoInfo;

/** Saved pictures, newest first. */
public class PicfavoDao extends BaseDao<PicFavoInfo> {
    private PicfavoDao(Context context) {
        // Descending ids put the most recently added picture first in every query and in each page
        // from queryLimit.
        super(context, "picfavo", "id DESC");
    }

    public static PicfavoDao getInstance(Context context) {
        return new PicfavoDao(context);
    }

    @Override
    ContentValues values(PicFavoInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("picname", info.getPicname());
        cv.put("pid", info.getPid());
        cv.put("picpath", info.getPicpath());
        return cv;
    }

    @Override
    PicFavoInfo row(Cursor c) {
        PicFavoInfo info = new PicFavoInfo();
        info.setId(num(c, "id"));
        info.setPicname(str(c, "picname"));
        info.setPid(str(c, "pid"));
        info.setPicpath(str(c, "picpath"));
        return info;
    }

    @Override
    int idOf(PicFavoInfo info) {
        return info.getId();
    }
}
