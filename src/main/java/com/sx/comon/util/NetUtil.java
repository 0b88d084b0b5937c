/*
 * Reports the device's current network type as one of three constants and, as a side effect,
 * records in Params.isWifi whether it is Wi-Fi.
 */
package com.sx.comon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    public static final int NETWORK_NONE = -1;
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;

    /** Returns NETWORK_WIFI (1), NETWORK_MOBILE or NETWORK_NONE and records Params.isWifi. */
    public static int getNetWorkState(Context context) {
        NetworkInfo info = activeInfo(context);
        int state = NETWORK_NONE;
        // A network that exists but is not connected counts as NETWORK_NONE.
        if (info != null && info.isConnected()) {
            state = info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
        }
        // Every call, including through isNetworkAvailable, refreshes this shared flag.
        Params.isWifi = state == NETWORK_WIFI;
        return state;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetWorkState(context) != NETWORK_NONE;
    }

    private static NetworkInfo activeInfo(Context context) {
        // The application context is used for the system service, so the lookup is tied to no
        // screen.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
