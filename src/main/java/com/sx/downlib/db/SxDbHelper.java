/*
 * Opens the single sxmv.db database, version 1, and creates all seven tables the Daos use. The
 * static db method keeps one helper tied to the application context, so every Dao shares the same
 * connection. Column names created here must match the names each Dao writes and reads.
 */
package com.sx.downlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database; every Dao reads and writes its table here.
 */
public class SxDbHelper extends SQLiteOpenHelper {
    /**
     * The shared helper; it is replaced only when a different application context arrives.
     */
    private static SxDbHelper helper;
    private final Context app;

    private SxDbHelper(Context app) {
        super(app, "sxmv.db", null, 1);
        this.app = app;
    }

    /**
     * synchronized, so that two threads cannot each build a helper at the same moment.
     */
    static synchronized SQLiteDatabase db(Context context) {
        // The application context is used when it is available, so the helper does not keep an
        // Activity alive.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (helper == null || helper.app != app) {
            // The old helper is closed before it is replaced, so its connection is not left open.
            if (helper != null) helper.close();
            helper = new SxDbHelper(app);
        }
        // The first call creates the file and runs onCreate; later calls return the database that
        // is already open.
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table shares this prefix, so every table has an autoincrement integer id that
        // BaseDao uses as its key. The trailing ", " leads straight into each table's own columns.
        String id = "(id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        db.execSQL("CREATE TABLE muser" + id + "uuid TEXT, username TEXT, userpass TEXT, ishebing INTEGER,"
                + " isYs INTEGER, isNight INTEGER, isWuhen INTEGER, autoplay INTEGER, istbs INTEGER,"
                + " isDkplay INTEGER, isaddfavo INTEGER)");
        db.execSQL("CREATE TABLE downingtask" + id + "taskUrl TEXT, title TEXT, statu INTEGER, taskId TEXT,"
                + " localPath TEXT, filePath TEXT, urlMd5 TEXT, proxyPlayUrl TEXT, postImgUrl TEXT,"
                + " torrentPath TEXT, nowPoint INTEGER, totalSize TEXT, receiveSize TEXT, speed TEXT)");
        db.execSQL("CREATE TABLE donetask" + id + "taskUrl TEXT, title TEXT, taskId TEXT, localPath TEXT,"
                + " filePath TEXT, urlMd5 TEXT, postImgUrl TEXT, totalSize TEXT, receiveSize TEXT)");
        db.execSQL("CREATE TABLE favor" + id + "title TEXT, url TEXT, urlMd5 TEXT)");
        db.execSQL("CREATE TABLE history" + id + "title TEXT, url TEXT)");
        db.execSQL("CREATE TABLE picfavo" + id + "picname TEXT, pid TEXT, picpath TEXT)");
        db.execSQL("CREATE TABLE searchkey" + id + "searchKeyWords TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
