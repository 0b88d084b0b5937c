/*
 * Shows short toast messages from any thread.
 */
package com.sx.comon.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /** Shows a short toast; from a background thread it is posted to the main thread. */
    public static void show(Context context, String msg) {
        // The application context keeps the toast from holding a screen that may close before it
        // disappears.
        Context app = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
        } else {
            // Toasts must be created on a thread with a Looper, so background calls are posted to
            // the main one.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
