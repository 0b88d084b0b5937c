/*
 * Holds the app's global settings and server URLs as mutable static fields. A static initializer
 * sets the server base from the sxmv.server system property, with a fallback when the property is
 * absent, and setServer derives every endpoint URL from that base, so all of them change together.
 * getBasePath gives the app-owned folders for saved pictures and downloads.
 */
package com.sx.comon.util;

import android.content.Context;

import java.io.File;

public class Params {
    public static boolean isNight;
    public static boolean isTBS;
    public static boolean TBSISLOAD;
    public static boolean isYS;
    public static boolean iswuhen;
    public static boolean ishebingm3u8;
    public static boolean AUTOPLAY;
    public static boolean isDkplay;
    public static boolean isAddfavo;
    public static boolean isWifi;
    public static boolean ISXINZEN;
    public static String USERNAME;
    public static String USERPWD;
    public static String USEUUID;
    public static long TOKEN;
    /** Seconds a picture download may take. */
    public static int OUTTIME = 10;
    public static final String TASK_ID = "TASK_ID";
    public static final String UPDATE_PROGERSS = "com.sx.downlib.UPDATE_PROGERSS";
    public static final String UMENG_KEY = "5f0000000000000000000000";

    /** Every server URL below derives from SERVER; change it through setServer. */
    public static String SERVER;
    public static String[] appurlArr;
    public static String SEARCH_ZYZCONFIG;
    public static String LIVEURL;
    public static String PicUrl;
    public static String GBBOOKURL;
    public static String GBOOKADDURL;
    public static String GBZANORFAV;
    public static String SexMovUrl;
    public static String BugUrl;
    public static String REGURL;
    public static String LOGINURL;

    static {
        // Runs once when the class is first used, so the URL fields are filled before any code can
        // read them.
        setServer(System.getProperty("sxmv.server", "http://127.0.0.1:8631/"));
    }

    public static void setServer(String base) {
        // Normalizes the base to end in a slash, for example "host/api" becomes "host/api/", so
        // the concatenations below never run two path parts together.
        SERVER = base.endsWith("/") ? base : base + "/";
        appurlArr = new String[]{SERVER + "config/line1.json", SERVER + "config/line2.json"};
        SEARCH_ZYZCONFIG = SERVER + "search/config.json";
        // URLs ending in "?pg=" or "?pid=" are incomplete; callers append the page number or
        // picture id.
        LIVEURL = SERVER + "live/list.json?pg=";
        PicUrl = SERVER + "pic/api/listjson.php";
        GBBOOKURL = SERVER + "pic/api/gbook.php?pid=";
        GBOOKADDURL = SERVER + "pic/api/gbookadd.php";
        GBZANORFAV = SERVER + "pic/api/zanfav.php";
        SexMovUrl = SERVER + "site/love/";
        BugUrl = SERVER + "site/about/";
        REGURL = SERVER + "user/reg.php";
        LOGINURL = SERVER + "user/login.php";
    }

    /**
     * App-owned folders: 0 = saved pictures, 1 = downloads. Made if missing.
     */
    public static String getBasePath(Context context, int type) {
        File root = context.getExternalFilesDir(null);
        // External app storage can be unavailable, in which case the internal files folder is
        // used.
        if (root == null) root = context.getFilesDir();
        // Any type other than 0 selects the download folder, so for example type 2 also gives
        // "download".
        File dir = new File(root, type == 0 ? "MoviePic" : "download");
        // The result of mkdirs is ignored; the path is returned even if the folder could not be
        // made.
        dir.mkdirs();
        return dir.getPath();
    }
}
