// Stand-in for com.xunlei.downloadlib.XLTaskHelper (not served): real http(s) downloads; ed2k/magnet/torrent fail.
package com.xunlei.downloadlib;

import android.net.Uri;

import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XLTaskHelper {
    private static final XLTaskHelper INSTANCE = new XLTaskHelper();
    // Ids start at the clock so ids stored by an earlier run never match a task of this run.
    private final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());
    private final Map<Long, Task> tasks = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();

    private static class Task extends XLTaskInfo {
        File file;
        volatile Call call;
        volatile boolean removed;
    }

    public static XLTaskHelper instance() {
        return INSTANCE;
    }

    public String getFileName(String url) {
        if (url == null) {
            return "";
        }
        if (url.toLowerCase().startsWith("thunder://")) {
            return getFileName(XLDownloadManager.getInstance().parserThunderUrl(url));
        }
        if (url.startsWith("ed2k://")) {
            String[] parts = url.split("\\|");
            return parts.length > 2 ? Uri.decode(parts[2]) : "ed2k";
        }
        if (url.startsWith("magnet:")) {
            Uri uri = Uri.parse(url.replaceFirst("magnet:\\?", "magnet://x?"));
            String dn = uri.getQueryParameter("dn");
            String xt = uri.getQueryParameter("xt");
            return dn != null ? dn : xt != null ? xt.substring(xt.lastIndexOf(':') + 1) : "magnet";
        }
        String path = url.replaceAll("[?#].*$", "");
        String name = Uri.decode(path.substring(path.lastIndexOf('/') + 1));
        return name.isEmpty() || path.endsWith("//" + name) ? "index.html" : name;
    }

    /** Downloads an http(s) url into localPath/name (name null: the cleaned name from the url). */
    public long addThunderTask(String url, String localPath, String name, String downloadTaskId) {
        if (name == null) {
            name = ClearFileNameUtils.clearName(getFileName(url));
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return newTask(XLTaskInfo.STATUS_FAILED).mTaskId;
        }
        Task task = newTask(XLTaskInfo.STATUS_RUNNING);
        task.file = new File(localPath, name);
        for (Task other : tasks.values()) {
            if (other != task && task.file.equals(other.file)) {
                removeTask(other.mTaskId);
            }
        }
        new Thread(() -> download(task, url)).start();
        return task.mTaskId;
    }

    /** Magnet links need a P2P engine: the task fails. An http(s) url (a decoded thunder link) downloads. */
    public long addMagnetTask(String url, String localPath, String name) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            return addThunderTask(url, localPath, name == null ? null : ClearFileNameUtils.clearName(name), null);
        }
        return newTask(XLTaskInfo.STATUS_FAILED).mTaskId;
    }

    /** Torrents need a P2P engine: the task fails. */
    public long addTorrentTask(String torrentPath, String localPath, int index) {
        return newTask(XLTaskInfo.STATUS_FAILED).mTaskId;
    }

    /** The task's live state; an unknown or removed id gives STATUS_IDLE with zero sizes. */
    public XLTaskInfo getTaskInfo(long taskId) {
        XLTaskInfo info = tasks.get(taskId);
        if (info == null) {
            info = new XLTaskInfo();
            info.mTaskId = taskId;
        }
        return info;
    }

    /** The downloaded file plays from its own path. */
    public String getLoclUrl(String filePath) {
        // The Xunlei library maps the path to a URL served by its local server; this stub returns
        // the path unchanged.
        return filePath;
    }

    /** Stops the task; the part already downloaded stays and is resumed by the next task for that file. */
    public void removeTask(long taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.removed = true;
            Call call = task.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    public void deleteTask(long taskId, String filePath) {
        removeTask(taskId);
        if (filePath != null && new File(filePath).isFile()) {
            new File(filePath).delete();
        }
    }

    private Task newTask(int status) {
        Task task = new Task();
        task.mTaskId = nextId.incrementAndGet();
        task.mTaskStatus = status;
        tasks.put(task.mTaskId, task);
        return task;
    }

    private void download(Task task, String url) {
        long have = task.file.isFile() ? task.file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (have > 0) {
            request.header("Range", "bytes=" + have + "-");
        }
        try {
            task.file.getParentFile().mkdirs();
            task.call = client.newCall(request.build());
            try (Response response = task.call.execute()) {
                long done = 0;
                if (response.code() == 416 && have > 0) {
                    done = have;
                } else if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                } else {
                    boolean append = response.code() == 206;
                    done = append ? have : 0;
                    long length = response.body().contentLength();
                    task.mFileSize = length < 0 ? 0 : done + length;
                    task.mDownloadSize = done;
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(task.file, append)) {
                        byte[] buf = new byte[16384];
                        long markTime = System.currentTimeMillis();
                        long markBytes = done;
                        int n;
                        while ((n = in.read(buf)) != -1 && !task.removed) {
                            out.write(buf, 0, n);
                            done += n;
                            task.mDownloadSize = done;
                            long now = System.currentTimeMillis();
                            if (now - markTime >= 500) {
                                task.mDownloadSpeed = (done - markBytes) * 1000 / (now - markTime);
                                markTime = now;
                                markBytes = done;
                            }
                        }
                    }
                }
                // Size first: a reader seeing equal sizes takes the task as finished.
                task.mFileSize = done;
                task.mDownloadSize = done;
                task.mDownloadSpeed = 0;
                task.mTaskStatus = task.removed ? XLTaskInfo.STATUS_IDLE : XLTaskInfo.STATUS_SUCCESS;
            }
        } catch (Exception e) {
            task.mDownloadSpeed = 0;
            task.mTaskStatus = task.removed ? XLTaskInfo.STATUS_IDLE : XLTaskInfo.STATUS_FAILED;
        }
    }
}
