/*
 * Reads and writes integer settings in one private preferences file shared by the whole app.
 */
package com.sx.comon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferencesUtil {
    private static final String NAME = "sxmv_setting";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getIntSharePreferences(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setIntSharePreferences(Context context, String key, int value) {
        // apply() writes to disk in the background, but the new value is visible to reads at once.
        sp(context).edit().putInt(key, value).apply();
    }
}
