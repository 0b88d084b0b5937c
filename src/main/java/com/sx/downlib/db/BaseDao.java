/*
 * Shared create, read, update and delete work over one SQLite table for any row type. A subclass
 * supplies the table name, a raw ORDER BY fragment, and three mappings: object to column values,
 * cursor row to object, and object to id. Every read passes through select, so all query results
 * come back in the subclass's order, and every call gets its database from SxDbHelper.
 */
package com.sx.downlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Table access shared by the Daos: rows keyed by the integer column id.
 */
public abstract class BaseDao<T> {
    private final Context context;
    private final String table;
    /**
     * A raw SQL fragment placed after ORDER BY, such as "id" or "id DESC".
     */
    private final String order;

    BaseDao(Context context, String table, String order) {
        this.context = context;
        this.table = table;
        this.order = order;
    }

    /**
     * Must leave out the id column; add and updata handle the id themselves.
     */
    abstract ContentValues values(T info);

    abstract T row(Cursor c);

    abstract int idOf(T info);

    private SQLiteDatabase db() {
        return SxDbHelper.db(context);
    }

    /** Inserts the row (under its own id when it has one) and returns the new id, -1 on failure. */
    public long add(T info) {
        ContentValues cv = values(info);
        // An id of 0 or less lets SQLite assign the next id. A positive id is written as given, so
        // if a row already has that id the insert fails and returns -1.
        if (idOf(info) > 0) cv.put("id", idOf(info));
        return db().insert(table, null, cv);
    }

    public void delete(int id) {
        db().delete(table, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteAll() {
        db().delete(table, null, null);
    }

    /**
     * Matches on the object's id. An object whose id was never set, so is 0, updates no row,
     * because autoincrement ids start at 1.
     */
    public void updata(T info) {
        db().update(table, values(info), "id=?", new String[]{String.valueOf(idOf(info))});
    }

    public T query(int id) {
        List<T> list = select(" WHERE id=?", "", String.valueOf(id));
        // Returns null when no row has that id.
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryAll() {
        return select("", "");
    }

    /** Rows whose column equals value; a null value matches nothing. */
    public List<T> queryForFeilds(String column, Object value) {
        if (value == null) return new ArrayList<>();
        return select(" WHERE " + column + "=?", "", String.valueOf(value));
    }

    /** count rows from row offset on, in the table's order. */
    public List<T> queryLimit(long offset, long count) {
        // Arguments go in LIMIT-then-OFFSET order to match the placeholders. For example,
        // queryLimit(20, 10) returns the 21st to 30th rows in the table's order.
        return select("", " LIMIT ? OFFSET ?", String.valueOf(count), String.valueOf(offset));
    }

    private List<T> select(String where, String limit, String... args) {
        // For example, with where " WHERE id=?" and order "id", this builds "SELECT * FROM t WHERE
        // id=? ORDER BY id" with nothing after it.
        String sql = "SELECT * FROM " + table + where + " ORDER BY " + order + limit;
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even if row() throws partway through.
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) list.add(row(c));
        }
        return list;
    }

    static String str(Cursor c, String column) {
        // Throws if the column is not in the result, so names here must match the columns that
        // SxDbHelper creates.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    static int num(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    static boolean bool(Cursor c, String column) {
        // Any non-zero stored value reads as true.
        return num(c, column) != 0;
    }
}
