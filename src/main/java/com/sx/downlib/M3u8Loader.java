/*
 * Downloads m3u8 videos segment by segment and keeps each task's progress in its M3u8FileInfo.
 * createM3u8Task registers the task and, unless it is waiting, starts a Job: a parser thread reads
 * the playlist, then a thread pool fetches missing segments into filePath/taskid/, and a watcher
 * thread marks the task finished or failed once the pool drains. Stopping a job sets it to stopped
 * and interrupts its downloads, and every later step checks that flag under the Job's lock so a
 * stopped task keeps status 4.
 */
package com.sx.downlib;

import com.sx.downlib.m3u8down.CreatM3u8List;
import com.sx.downlib.m3u8down.M3U8;
import com.sx.downlib.m3u8down.M3U8Ts;
import com.sx.downlib.m3u8down.M3u8FileInfo;
import com.sx.downlib.m3u8down.MUtils;
import com.sx.downlib.m3u8down.OnM3U8InfoListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The m3u8 engine behind M3u8Download: parses the playlist, fetches the segments with threadCount
 * threads into filePath/taskid/ and keeps the progress in each task's M3u8FileInfo.
 * m3statu: 0 waiting, 1 running, 2 finished, 3 failed, 4 stopped.
 */
public class M3u8Loader {
    private static M3u8Loader instance;
    /**
     * All known tasks by id, including waiting and finished ones; callers poll these for progress.
     */
    private final Map<String, M3u8FileInfo> tasks = new ConcurrentHashMap<>();
    /**
     * Only tasks with a live job; an entry is removed when its job is stopped.
     */
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so two threads never create two loaders with separate task maps.
     */
    public static synchronized M3u8Loader getInstance() {
        if (instance == null) {
            instance = new M3u8Loader();
        }
        return instance;
    }

    private M3u8Loader() {
    }

    public void createM3u8Task(M3u8FileInfo info) {
        // Stopping any existing job first means creating a task again replaces the old download
        // instead of running two.
        getTaskStop(info.getTaskid());
        tasks.put(info.getTaskid(), info);
        // Status 0 (waiting) is only registered; no job is started for it.
        if (info.getM3statu() == 0) {
            return;
        }
        Job job = new Job(info);
        jobs.put(info.getTaskid(), job);
        // Marked running before parsing starts, so a poll right after this call already sees
        // status 1.
        info.isRunning = true;
        info.setM3statu(1);
        parse(info.getUrl(), job);
    }

    public M3u8FileInfo getTaskInfo(String taskid) {
        return taskid == null ? null : tasks.get(taskid);
    }

    public void getTaskStop(String taskid) {
        // Removing the job first means a second stop for the same id does nothing.
        Job job = taskid == null ? null : jobs.remove(taskid);
        if (job != null) {
            job.stop();
        }
    }

    /**
     * Forgets the task entirely; any files already written stay on disk.
     */
    public void clearTask(String taskid) {
        getTaskStop(taskid);
        if (taskid != null) {
            tasks.remove(taskid);
        }
    }

    /**
     * Parsing runs on its own thread because MUtils.parseIndex is called here, off the caller's
     * thread; every outcome, including a missing playlist, reaches the listener as onSuccess or
     * onError.
     */
    private void parse(final String url, final OnM3U8InfoListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onStart();
                try {
                    M3U8 m3u8 = MUtils.parseIndex(url);
                    if (m3u8 == null) {
                        throw new IOException("playlist not found: " + url);
                    }
                    listener.onSuccess(m3u8);
                } catch (Throwable t) {
                    listener.onError(t);
                }
            }
        }.start();
    }

    private class Job implements OnM3U8InfoListener {
        private final M3u8FileInfo info;
        /**
         * Guarded by the Job's lock, together with done and bytes, because pool workers and the
         * stop call touch them concurrently.
         */
        private boolean stopped;
        private ExecutorService pool;
        /**
         * Counts segments present on disk, both found at start and downloaded; it drives curTs and
         * the finished check.
         */
        private int done;
        private long bytes;
        /**
         * Set in onStart, before parsing, so the speed figure counts parsing time too.
         */
        private long startTime;

        Job(M3u8FileInfo info) {
            this.info = info;
        }

        synchronized void stop() {
            stopped = true;
            info.isRunning = false;
            info.setM3statu(4);
            if (pool != null) {
                pool.shutdownNow();
            }
        }

        @Override
        public void onStart() {
            startTime = System.currentTimeMillis();
        }

        @Override
        public void onError(Throwable t) {
            t.printStackTrace();
            // A parse failure ends the task as failed (3) unless it was already stopped.
            finish();
        }

        @Override
        public void onSuccess(M3U8 m3u8) {
            // The playlist text and key URL are built outside the lock; only the part that creates
            // files and the pool is guarded.
            List<M3U8Ts> list = MUtils.getLimitM3U8Ts(m3u8);
            File dir = new File(info.getFilePath(), info.getTaskid());
            StringBuilder data = new StringBuilder();
            for (String line : m3u8.getLines()) {
                data.append(line).append('\n');
            }
            String keyUrl = null;
            try {
                if (m3u8.getKeyUrl() != null) {
                    // A relative key URL is resolved against the playlist's base path; if that
                    // fails, keyUrl stays null and the download goes on.
                    keyUrl = new URL(new URL(m3u8.getBasepath()), m3u8.getKeyUrl()).toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                // A stop that arrived during parsing ends the job here, before any folder,
                // playlist or pool is made.
                if (stopped) {
                    return;
                }
                info.setSaveFilePath(dir.getPath());
                info.setTotalTs(list.size());
                new CreatM3u8List(dir, data.toString(), keyUrl);
                // At least one thread, so a threadCount of 0 or less still downloads.
                pool = Executors.newFixedThreadPool(Math.max(1, info.threadCount));
                for (final M3U8Ts ts : list) {
                    final File file = new File(dir, ts.getFileName());
                    // A segment already saved with content is counted as done and not fetched
                    // again, which lets a stopped or failed task resume where it left off.
                    if (file.length() > 0) {
                        info.setCurTs(++done);
                        continue;
                    }
                    // Relative segment names are joined to the base path by plain concatenation,
                    // not URL resolution.
                    final String tsUrl = ts.getUrl().startsWith("http") ? ts.getUrl() : m3u8.getBasepath() + ts.getUrl();
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            fetch(tsUrl, file);
                        }
                    });
                }
                // shutdown lets queued fetches run and refuses new ones, so awaitTermination below
                // returns once all of them end.
                pool.shutdown();
            }
            // Waiting happens on a separate thread so the parser thread can return.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // An interrupt while waiting is ignored and finish still runs; a stopped
                        // job then returns early there.
                        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException ignored) {
                    }
                    finish();
                }
            }.start();
        }

        private void fetch(String url, File file) {
            File tmp = null;
            try (Response res = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!res.isSuccessful()) {
                    throw new IOException("HTTP " + res.code() + " " + url);
                }
                // Data goes into a temporary .part file in the same folder, so a segment only
                // appears under its real name when complete and the skip check above never sees a
                // half-written file.
                tmp = File.createTempFile(file.getName(), ".part", file.getParentFile());
                long n = 0;
                try (InputStream in = res.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    for (int r; (r = in.read(buf)) != -1; n += r) {
                        out.write(buf, 0, r);
                    }
                }
                synchronized (this) {
                    // A fetch that completes after stop is discarded: the rename and the counters
                    // are skipped.
                    if (!stopped && tmp.renameTo(file)) {
                        bytes += n;
                        long ms = Math.max(1, System.currentTimeMillis() - startTime);
                        // Average speed since start: for example 2,048,000 bytes over 2000 ms
                        // gives 2,048,000 × 1000 / 2000 / 1024 = 1000 KB/s.
                        info.setSpeed(bytes * 1000 / ms / 1024 + "KB/s");
                        info.setCurTs(++done);
                    }
                }
            } catch (Exception e) {
                // A failed segment is only logged; it leaves done short, which makes finish report
                // failure.
                e.printStackTrace();
            } finally {
                // Removes the temporary file when the rename did not happen; after a successful
                // rename nothing is left at that path.
                if (tmp != null) {
                    tmp.delete();
                }
            }
        }

        private synchronized void finish() {
            // A stopped task keeps status 4 instead of being overwritten as finished or failed.
            if (stopped) {
                return;
            }
            info.isRunning = false;
            // Success needs every segment: for example 98 of 100 gives status 3, and an empty
            // segment list (total 0) is also a failure.
            boolean ok = info.getTotalTs() > 0 && done >= info.getTotalTs();
            info.setFinished(ok);
            info.setM3statu(ok ? 2 : 3);
        }
    }
}
