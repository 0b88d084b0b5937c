// Stand-in for com.azhon.appupdate.manager.DownloadManager (not served): update dialog, APK download, MD5 check, install.
package com.azhon.appupdate.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.azhon.appupdate.config.UpdateConfiguration;
import com.azhon.appupdate.listener.OnButtonClickListener;
import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    private static DownloadManager instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String apkName = "update.apk";
    private String apkUrl;
    private boolean showNewerToast;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private int apkVersionCode;
    private String apkMD5;
    private String apkVersionName = "";
    private String apkSize = "";
    private String apkDescription = "";

    private DownloadManager(Context context) {
        this.context = context;
    }

    /** The context should be an Activity: the update dialog is shown in it. */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    static File apkDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public DownloadManager setApkName(String s) { apkName = s; return this; }
    public DownloadManager setApkUrl(String s) { apkUrl = s; return this; }
    /** No notification in this stand-in: the icon is not used. */
    public DownloadManager setSmallIcon(int res) { return this; }
    public DownloadManager setShowNewerToast(boolean b) { showNewerToast = b; return this; }
    public DownloadManager setConfiguration(UpdateConfiguration c) { configuration = c; return this; }
    public DownloadManager setApkVersionCode(int code) { apkVersionCode = code; return this; }
    public DownloadManager setApkMD5(String s) { apkMD5 = s; return this; }
    public DownloadManager setApkVersionName(String s) { apkVersionName = s; return this; }
    public DownloadManager setApkSize(String s) { apkSize = s; return this; }
    public DownloadManager setApkDescription(String s) { apkDescription = s; return this; }

    /** Shows the update dialog when apkVersionCode is newer than the installed app's versionCode. */
    @SuppressWarnings("deprecation")
    public void download() {
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            current = 0;
        }
        if (apkVersionCode <= current) {
            if (showNewerToast) {
                Toast.makeText(context, "当前已是最新版本!", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        boolean forced = configuration.forcedUpgrade;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + apkVersionName)
                .setMessage("新版本大小：" + apkSize + "M\n\n" + apkDescription)
                .setCancelable(!forced)
                .setPositiveButton("升级", (d, w) -> {
                    clicked(OnButtonClickListener.UPDATE);
                    startDownload();
                });
        if (!forced) {
            builder.setNegativeButton("取消", (d, w) -> {
                clicked(OnButtonClickListener.CANCEL);
                if (configuration.onDownloadListener != null) {
                    configuration.onDownloadListener.cancel();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(!forced);
        dialog.show();
        if (configuration.dialogButtonTextColor != null) {
            Button update = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            update.setTextColor(configuration.dialogButtonTextColor);
            update.setBackgroundColor(0xFF1E6FD9);
        }
    }

    private void clicked(int id) {
        if (configuration.buttonClickListener != null) {
            configuration.buttonClickListener.onButtonClick(id);
        }
    }

    private void startDownload() {
        OnDownloadListener listener = configuration.onDownloadListener;
        if (listener != null) {
            listener.start();
        }
        if (configuration.showBgdToast) {
            Toast.makeText(context, "正在后台下载新版本…", Toast.LENGTH_SHORT).show();
        }
        Context app = context.getApplicationContext();
        // The download runs on a plain thread in this stub, with no service and no progress
        // notification, so it ends if the process dies; the appupdate library downloads in its own
        // service and shows its progress in a notification.
        new Thread(() -> {
            File apk = new File(apkDir(app), apkName);
            try {
                Request request = new Request.Builder().url(apkUrl).build();
                try (Response response = new OkHttpClient().newCall(request).execute();
                     OutputStream out = new FileOutputStream(apk)) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    int max = (int) response.body().contentLength();
                    InputStream in = response.body().byteStream();
                    byte[] buf = new byte[8192];
                    int progress = 0, shown = -1, n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        progress += n;
                        int percent = max > 0 ? (int) (progress * 100L / max) : progress >> 16;
                        if (percent != shown) {
                            shown = percent;
                            int p = progress;
                            main.post(() -> {
                                if (listener != null) listener.downloading(max, p);
                            });
                        }
                    }
                }
                if (!TextUtils.isEmpty(apkMD5) && !apkMD5.equalsIgnoreCase(md5(apk))) {
                    apk.delete();
                    throw new IOException("MD5 of the downloaded APK does not match");
                }
                main.post(() -> {
                    if (listener != null) listener.done(apk);
                    if (configuration.jumpInstallPage) install(app, apk);
                });
            } catch (Exception e) {
                if (configuration.enableLog) Log.e("AppUpdate", "download failed", e);
                main.post(() -> {
                    if (listener != null) listener.error(e);
                });
            }
        }).start();
    }

    private static void install(Context app, File apk) {
        Uri uri = Build.VERSION.SDK_INT >= 24 ? ApkProvider.uriFor(app, apk) : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        app.startActivity(intent);
    }

    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest()) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
