/*
 * Maps MuserInfo to and from the muser table: three text fields and eight flags stored as INTEGER
 * columns. The flags are written as booleans and read back through bool, so each one survives a
 * save and load as true or false. getInstance returns a new Dao on each call.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sx.downlib.domain.MuserInfo;

public class MuserDao extends BaseDao<MuserInfo> {
    private MuserDao(Context context) {
        super(context, "muser", "id");
    }

    public static MuserDao getInstance(Context context) {
        return new MuserDao(context);
    }

    @Override
    ContentValues values(MuserInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", info.getUuid());
        cv.put("username", info.getUsername());
        cv.put("userpass", info.getUserpass());
        // A Boolean in ContentValues is stored as 1 or 0 in the INTEGER column.
        cv.put("ishebing", info.getIshebing());
        cv.put("isYs", info.getIsYs());
        cv.put("isNight", info.getIsNight());
        cv.put("isWuhen", info.getIsWuhen());
        cv.put("autoplay", info.getAutoplay());
        cv.put("istbs", info.getIstbs());
        cv.put("isDkplay", info.getIsDkplay());
        cv.put("isaddfavo", info.getIsaddfavo());
        return cv;
    }

    @Override
    MuserInfo row(Cursor c) {
        MuserInfo info = new MuserInfo();
        info.setId(num(c, "id"));
        info.setUuid(str(c, "uuid"));
        info.setUsername(str(c, "username"));
        info.setUserpass(str(c, "userpass"));
        // bool turns the stored number back into a flag, with any non-zero value read as true.
        info.setIshebing(bool(c, "ishebing"));
        info.setIsYs(bool(c, "isYs"));
        info.setIsNight(bool(c, "isNight"));
        info.setIsWuhen(bool(c, "isWuhen"));
        info.setAutoplay(bool(c, "autoplay"));
        info.setIstbs(bool(c, "istbs"));
        info.setIsDkplay(bool(c, "isDkplay"));
        info.setIsaddfavo(bool(c, "isaddfavo"));
        return info;
    }

    @Override
    int idOf(MuserInfo info) {
        return info.getId();
    }
}
