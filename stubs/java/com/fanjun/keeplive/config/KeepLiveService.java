// Stand-in for com.fanjun.keeplive.config.KeepLiveService (KeepLive library, not served): work callbacks.
package com.fanjun.keeplive.config;

public interface KeepLiveService {
    /** Called when the keep-alive service starts (and on each restart of it). */
    void onWorking();

    /** Called when the keep-alive service is destroyed. */
    void onStop();
}
