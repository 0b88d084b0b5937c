// Stand-in for com.xunlei.downloadlib.XLDownloadManager (not served): thunder:// link decoding.
package com.xunlei.downloadlib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class XLDownloadManager {
    private static final XLDownloadManager INSTANCE = new XLDownloadManager();

    public static XLDownloadManager getInstance() {
        return INSTANCE;
    }

    /** thunder://BASE64("AA" + url + "ZZ") gives url; anything else comes back unchanged. */
    public String parserThunderUrl(String url) {
        if (url == null || !url.toLowerCase().startsWith("thunder://")) {
            return url;
        }
        try {
            String code = url.substring("thunder://".length()).replaceAll("/+$", "");
            String text = new String(Base64.decode(code, Base64.DEFAULT), StandardCharsets.UTF_8);
            if (text.startsWith("AA") && text.endsWith("ZZ")) {
                text = text.substring(2, text.length() - 2);
            }
            return text;
        } catch (IllegalArgumentException e) {
            return url;
        }
    }
}
