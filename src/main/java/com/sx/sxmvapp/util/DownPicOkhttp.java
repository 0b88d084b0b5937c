/*
 * Downloads one picture with OkHttp on a background call and saves it in one of two ways: as a
 * file at the given path, or, on newer Android where that folder cannot be written, into the
 * MediaStore Downloads collection. picDown returns at once. The outcome arrives later in the
 * shared saveIsok flag, which the network callback, the failure path or the rename thread writes
 * and getIsok reads. File saves are written under a ".ing" name first and renamed once complete.
 */
package com.sx.sxmvapp.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.sx.comon.util.Params;
import com.sx.sxmvapp.util.pic.ImageJieQuUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//用okhttp下载图片
public class DownPicOkhttp {
    /**
     * Written from OkHttp's callback thread and from the rename thread. picDown never resets it,
     * so it keeps the previous result until a new one is written.
     */
    private boolean saveIsok;
    public boolean getIsok() {
        return saveIsok;
    }

    public void setIsok(boolean mIsok) {
        this.saveIsok = mIsok;
    }

    public void picDown(Context context, String picurl, String fileName, boolean isfavor) {
        Log.i("=picDown=fileName==", fileName);
        // Splits at the last slash: "/a/b/c.jpg" gives picPath "/a/b/" and picname "c.jpg". With
        // no slash, picPath is empty and picname is the whole string.
        String picPath = fileName.substring(0, fileName.lastIndexOf('/') + 1);
        final String picname = fileName.substring(fileName.lastIndexOf('/') + 1);
        Request request = new Request.Builder().url(picurl).addHeader("Referer", "https://m.mm131.net/").build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            public void onFailure(Call call, IOException e) {
                saveIsok = false;
            }

            public void onResponse(Call call, Response response) throws IOException {
                byte[] byTemp = new byte[2048];
                InputStream is = null;
                try {
                    // An error answer (404, 403...) is no picture: it fails like a broken download.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // Up to Android 9, or when the folder can be written (the app's own), the file
                    // goes straight to the path; otherwise to MediaStore Downloads, ignoring
                    // picPath.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || new File(picPath).canWrite()) {
                        // A partial download sits under the ".ing" name and only takes its final
                        // name when reNameFile succeeds.
                        File file = new File(picPath, picname + ".ing");
                        FileOutputStream out = new FileOutputStream(file);
                        is = ImageJieQuUtils.byte2InputStream(ImageJieQuUtils.subBytes(response.body().bytes()));
                        int nIdx;
                        while ((nIdx = is.read(byTemp)) != -1) {
                            out.write(byTemp, 0, nIdx);
                        }
                        out.flush();
                        out.close();
                        Log.i("Picdown", "下载完成");
                        reNameFile(file);
                    } else {
                        // This branch only runs above Android 9, where MediaStore.Downloads
                        // exists. saveIsok follows whether a Uri came back.
                        Uri uri = DownPicOkhttp.saveQPicFile(context, ImageJieQuUtils.subBytes(response.body().bytes()), picname, isfavor);
                        if (uri != null) {
                            saveIsok = true;
                        } else {
                            saveIsok = false;
                        }
                        ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                    }
                } catch (Exception e) {
                    // Catches the HTTP-status exception thrown above as well as any failure from
                    // reading, writing, subBytes or saveQPicFile.
                    saveIsok = false;
                }
            }
        });
    }

    /**
     * Retries the rename once a second on a new thread, so saveIsok turns true only after the
     * final name exists. The loop makes Params.OUTTIME - 1 attempts: with OUTTIME 5, it tries at i
     * = 0 to 3 and gives up after about 4 seconds.
     */
    private void reNameFile(File file) {
        (new Thread(new Runnable() {
            public void run() {
                // Only the ".ing" suffix is cut, so directories and names that hold ".ing" stay.
                File newFile = new File(file.getPath().substring(0, file.getPath().length() - 4));
                int i = 0;
                while (true) {
                    if (file.renameTo(newFile)) {
                        saveIsok = true;
                        break;
                    }
                    try {
                        Thread.sleep(1000);//每1000ms重试一次重命名
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i == Params.OUTTIME - 2) {
                        saveIsok = false;
                        break;
                    }
                    i++;
                }
            }
        })).start();
    }

    /**
     * Inserts a Downloads row named fileName under Download/SxPic/favor or Download/SxPic/down,
     * then writes the bytes through the returned Uri. Returns null if the insert fails or if
     * writing throws; in the throwing case the row is deleted first so no empty entry remains.
     */
    public static Uri saveQPicFile(Context context, byte[] bitmapByte, String fileName, boolean isfavor) {
        Log.i("saveQPicFile", fileName);
        ContentValues contentV;
        ContentResolver contentR;
        Uri external;
        // Targets the external volume only while it is mounted, otherwise the internal one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Downloads.INTERNAL_CONTENT_URI;
        }
        String fileType = isfavor ? "favor" : "down";
        contentV = new ContentValues();
        contentV.put(MediaStore.MediaColumns.MIME_TYPE, "*/*");
        contentV.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        contentV.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentV.put(MediaStore.MediaColumns.RELATIVE_PATH, "Download" + File.separator + "SxPic" + File.separator + fileType);
        contentR = context.getContentResolver();
        Uri uri = contentR.insert(external, contentV);
        if (uri == null) {
            return null;
        }
        OutputStream outputstream = null;
        try {
            outputstream = contentR.openOutputStream(uri);
            // If the resolver gives no stream, nothing is written but the Uri is still returned.
            if (outputstream != null) {
                outputstream.write(bitmapByte);
                outputstream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            contentR.delete(uri, null, null);
            return null;
        } finally {
            if (outputstream != null) {
                try {
                    outputstream.close();
                } catch (IOException e) {
                }
            }
        }
        return uri;
    }
}
