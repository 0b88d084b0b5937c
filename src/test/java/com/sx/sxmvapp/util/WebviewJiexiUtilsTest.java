/*
 * Checks the capture rule the browsers apply: a URL counts when WebviewJiexiUtils finds one of the
 * comma-separated IN entries and WebviewPaiChuUtils finds none of the OUT entries.
 */
package com.sx.sxmvapp.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The browsers' video capture rule: an include matches and no exclusion does. */
public class WebviewJiexiUtilsTest {
    private static final String IN = ".m3u8,.mp4,vip.w.xk.miui,quan.qq.com,quan_m3u8.php";
    private static final String OUT = "=http,dp/?url=/videos";

    private static boolean captured(String url) {
        return WebviewJiexiUtils.WebviewJiexiUtils(url, IN) && !WebviewJiexiUtils.WebviewPaiChuUtils(url, OUT);
    }

    @Test
    public void capturesVideoRequestsButNotExcludedOnes() {
        assertTrue(captured("http://127.0.0.1:8631/hls/master.m3u8"));
        assertTrue(captured("http://127.0.0.1/quan_m3u8.php?id=3"));
        // A plain page URL matches no IN entry.
        assertFalse(captured("http://127.0.0.1/site/play/1.html"));
        // Contains .m3u8 but is dropped by the "=http" exclusion.
        assertFalse(captured("http://127.0.0.1/jx/?v=http://127.0.0.1/a.m3u8"));
        assertFalse(captured("http://127.0.0.1/dp/?url=/videos/a.mp4"));
    }
}
