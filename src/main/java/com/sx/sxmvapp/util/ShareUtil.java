/*
 * Opens the system chooser to send one image Uri, such as the one bitmapToUri returns.
 */
package com.sx.sxmvapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareUtil {
    /** Offers the image to the system share sheet; a null uri shares nothing. */
    public static void shareImage(Context context, Uri uri, String title) {
        if (uri == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The flag lets the chosen app read the content Uri; without it the target could not open
        // the FileProvider file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
