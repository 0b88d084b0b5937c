/*
 * Maps FavorInfo to and from the favor table, holding a title, a url and its MD5, in ascending id
 * order. getInstance returns a new Dao on each call.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sx.downlib.domain.FavorInfo;

public class FavorDao extends BaseDao<FavorInfo> {
    private FavorDao(Context context) {
        super(context, "favor", "id");
    }

    public static FavorDao getInstance(Context context) {
        return new FavorDao(context);
    }

    @Override
    ContentValues values(FavorInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("title", info.getTitle());
        cv.put("url", info.getUrl());
        // The hash is stored next to the url, which lets queryForFeilds("urlMd5", ...) find an
        // entry by its hash.
        cv.put("urlMd5", info.getUrlMd5());
        return cv;
    }

    @Override
    FavorInfo row(Cursor c) {
        FavorInfo info = new FavorInfo();
        info.setId(num(c, "id"));
        info.setTitle(str(c, "title"));
        info.setUrl(str(c, "url"));
        info.setUrlMd5(str(c, "urlMd5"));
        return info;
    }

    @Override
    int idOf(FavorInfo info) {
        return info.getId();
    }
}
