// Stand-in for com.yanbo.lib_screen.VApplication (DLNA screen-cast library, not served).
package com.yanbo.lib_screen;

import android.content.Context;

public class VApplication {
    public static void init(Context c) {
        DeviceManager.getInstance();
    }
}
