package com.sx.sxmvapp.util;

import android.text.TextUtils;

import com.tencent.smtt.sdk.MimeTypeMap;

public class MimeTypeMapUtils {
    //得到后缀名
    public static String getFileExtensionFromUrl(String url) {
        // Lowercased first, so the extension comes back lowercase; a null url throws here.
        String newurl = url.toLowerCase();
        if (!TextUtils.isEmpty(newurl)) {
            int fragment = newurl.lastIndexOf('#');
            // A '#' or '?' at index 0 is kept. "a/B.JPG?x=1#t" yields "jpg".
            if (fragment > 0) {
                newurl = newurl.substring(0, fragment);
            }
            int query = newurl.lastIndexOf('?');
            if (query > 0) {
                newurl = newurl.substring(0, query);
            }

            int filenamePos = newurl.lastIndexOf('/');
            String filename = 0 <= filenamePos ? newurl.substring(filenamePos + 1)
                    : newurl;
            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                // No dot or a trailing dot gives "", and "x.tar.gz" gives "gz".
                if (dotPos >= 0) {
                    return filename.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    /**
     * Returns the MIME type of the resource at the given URL, or null if unknown.
     *
     * @param url URL of the resource in question
     * @return MIME type of the resource's content or null if type not known
     */
    public static String getMimeTypeFromUrl(String url) {
        // An empty extension is passed on when the url has none.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtensionFromUrl(url));
    }

    /**
     * Returns the MIME type of the resource with the given extension, or null if
     * unknown.
     *
     * @param ext file extension to map to MIME type
     */
    public static String getMimeTypeFromExtension(String ext) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
