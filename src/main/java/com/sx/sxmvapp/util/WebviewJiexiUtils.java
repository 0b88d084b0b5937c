/*
 * Both public checks share containsAny and differ only in the role the caller gives the list, so
 * an include list and an exclude list follow the same rules.
 */
package com.sx.sxmvapp.util;

/**
 * Matches request urls against comma-separated lists of fragments (empty items are skipped).
 */
public class WebviewJiexiUtils {
    /** True when url contains one of the items of list (the video urls worth capturing). */
    public static boolean WebviewJiexiUtils(String url, String list) {
        return containsAny(url, list);
    }

    /** True when url contains one of the exclusions of list. */
    public static boolean WebviewPaiChuUtils(String url, String list) {
        return containsAny(url, list);
    }

    private static boolean containsAny(String url, String list) {
        if (url == null || list == null) return false;
        for (String item : list.split(",")) {
            // Example: "m3u8,,mp4" splits into "m3u8", "" and "mp4". Every url contains "", so the
            // empty item is skipped, and an empty list or a trailing comma never matches.
            if (!item.isEmpty() && url.contains(item)) return true;
        }
        return false;
    }
}
