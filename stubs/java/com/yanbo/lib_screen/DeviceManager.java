// Stand-in for the lib_screen DLNA device discovery (no network search: one stand-in renderer).
package com.yanbo.lib_screen;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static DeviceManager instance;
    private final List<ClingDevice> devices = new ArrayList<>();

    public interface OnDeviceListener {
        void onDeviceFound(ClingDevice device);
    }

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /** Reports every renderer found, on the calling thread. */
    public void startDiscovery(OnDeviceListener listener) {
        if (devices.isEmpty()) {
            devices.add(new ClingDevice("DLNA TV (stand-in)"));
        }
        if (listener != null) {
            for (ClingDevice d : new ArrayList<>(devices)) {
                listener.onDeviceFound(d);
            }
        }
    }

    public List<ClingDevice> getDevices() {
        return new ArrayList<>(devices);
    }
}
