/*
 * Maps SearchHistory to and from the searchkey table, which has a single text column, in ascending
 * id order.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sx.downlib.domain.SearchHistory;

public class SearchKeyDao extends BaseDao<SearchHistory> {
    private SearchKeyDao(Context context) {
        super(context, "searchkey", "id");
    }

    public static SearchKeyDao getInstance(Context context) {
        return new SearchKeyDao(context);
    }

    @Override
    ContentValues values(SearchHistory info) {
        ContentValues cv = new ContentValues();
        // The searchKeyWords column is read and written through the getAKewWords and setAKewWords
        // accessors.
        cv.put("searchKeyWords", info.getAKewWords());
        return cv;
    }

    @Override
    SearchHistory row(Cursor c) {
        SearchHistory info = new SearchHistory();
        info.setId(num(c, "id"));
        info.setAKewWords(str(c, "searchKeyWords"));
        return info;
    }

    @Override
    int idOf(SearchHistory info) {
        return info.getId();
    }
}
