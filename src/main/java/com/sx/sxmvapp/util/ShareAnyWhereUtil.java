/*
 * Writes a bitmap into the app cache and turns that file into a content Uri that other apps can be
 * allowed to read, which is the input ShareUtil.shareImage expects.
 */
package com.sx.sxmvapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;

public class ShareAnyWhereUtil {
    /**
     * Saves the bitmap as cache/share/share.jpg and returns a content:// Uri for it from the app's
     * FileProvider (authority package + ".fileprovider"), or null when it cannot be written.
     */
    public static Uri bitmapToUri(Context context, Bitmap bitmap) {
        File dir = new File(context.getCacheDir(), "share");
        // The name is fixed, so each call overwrites the previous image, and a Uri handed out
        // earlier then reads the new picture.
        File file = new File(dir, "share.jpg");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // A failed write returns null, which shareImage treats as nothing to share.
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
