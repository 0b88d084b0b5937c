// Stand-in for com.yanbo.lib_screen.VApplication (DLNA screen-cast library, not served).
package com.yanbo.lib_screen;

import android.content.Context;

public class VApplication {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
        DeviceManager.getInstance();
    }

    public static Context getContext() {
        return context;
    }
}
