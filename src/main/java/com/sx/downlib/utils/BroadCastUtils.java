/*
 * Sends a broadcast after setting the action on the caller's own intent.
 */
package com.sx.downlib.utils;

import android.content.Context;
import android.content.Intent;

public class BroadCastUtils {
    /** Sends the intent as a broadcast under the given action. */
    public static void sendIntentBroadCask(Context context, Intent intent, String action) {
        // This replaces any action the caller had already set on the same intent object.
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}
