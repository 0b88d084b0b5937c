/*
 * Holds playback positions in memory, keyed by URL, for the VideoView to save into and read back
 * when it resumes a video. Positions live in one static map shared by all instances and are lost
 * when the process ends.
 */
package com.dueeeke.videocontroller.util;

import java.util.HashMap;
import java.util.Map;

import xyz.doikki.videoplayer.player.ProgressManager;

/**
 * Keeps the play position per URL for the process lifetime; the VideoView resumes from it.
 */
public class ProgressManagerImpl extends ProgressManager {

    /**
     * Static so every instance sees the same positions; guarded by its own monitor because HashMap
     * is not thread safe.
     */
    private static final Map<String, Long> POSITIONS = new HashMap<>();

    @Override
    public void saveProgress(String url, long progress) {
        if (url == null) return;
        synchronized (POSITIONS) {
            POSITIONS.put(url, progress);
        }
    }

    @Override
    public long getSavedProgress(String url) {
        synchronized (POSITIONS) {
            Long position = url == null ? null : POSITIONS.get(url);
            // An unknown or null URL yields 0, which starts playback from the beginning.
            return position == null ? 0 : position;
        }
    }
}
