/*
 * Discovers DLNA renderers in the background and casts a video to one of them. initService starts
 * discovery and collects each reported device into a shared list; showDialogTip reads that list,
 * shows the device names and sends the URL and title to the chosen one. initService must run
 * first, otherwise the list stays empty and only a toast is shown.
 */
package com.dueeeke.videocontroller.dlan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.dueeeke.videocontroller.R;
import com.yanbo.lib_screen.ClingDevice;
import com.yanbo.lib_screen.DeviceManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cast to TV: finds DLNA renderers and sends a URL and title to the one the user picks.
 */
public class DlanPresenter {

    private final Context context;
    /**
     * Copy-on-write lets discovery add devices while showDialogTip reads them; nothing in this
     * class removes entries.
     */
    private final CopyOnWriteArrayList<ClingDevice> devices = new CopyOnWriteArrayList<>();

    public DlanPresenter(Context context) {
        // The application context is kept for toasts, so the presenter holds no reference to a
        // screen.
        this.context = context.getApplicationContext();
    }

    public void initService() {
        // addIfAbsent keeps one entry per device, judged by equals, when discovery reports the
        // same renderer again.
        DeviceManager.getInstance().startDiscovery(devices::addIfAbsent);
    }

    public void showDialogTip(Activity activity, String url, String title) {
        if (devices.isEmpty()) {
            Toast.makeText(context, R.string.dlan_no_device, Toast.LENGTH_SHORT).show();
            return;
        }
        // Because devices are only ever appended, the index the dialog returns still points at the
        // same device as the name it showed.
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getName();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.dlan_pick_device)
                .setItems(names, (d, which) -> {
                    devices.get(which).play(url, title);
                    Toast.makeText(context, R.string.dlan_sent, Toast.LENGTH_SHORT).show();
                }).show();
    }
}
