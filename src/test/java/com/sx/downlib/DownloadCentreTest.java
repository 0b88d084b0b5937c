/*
 * Robolectric tests run the download centre end to end against a StubServer on a local port. Tasks
 * are added through TaskLibHelper or LocalDataReceiver, and DownLoadService and
 * DownloadMainActivity handle them. Results are checked in the task tables, the M3U8 engine state
 * and the files on disk. Downloads run on real threads, so waitFor polls wall-clock time, while
 * tick advances the paused main looper so the centre moves rows and starts waiting tasks. The
 * tests read task statu 0 as waiting, 1 running and 4 paused, and engine m3statu 0 as idle, 2
 * complete and 3 failed.
 */
package com.sx.downlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;
import com.sx.comon.util.Params;
import com.sx.downlib.db.DoneTaskDao;
import com.sx.downlib.db.DowningTaskDao;
import com.sx.downlib.domain.DoneTaskInfo;
import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.fragment.DownloadingTaskFragment;
import com.sx.downlib.m3u8down.M3U8;
import com.sx.downlib.m3u8down.M3U8DownloadTaskHelper;
import com.sx.downlib.m3u8down.M3u8FileInfo;
import com.sx.downlib.m3u8down.MUtils;
import com.sx.downlib.service.DownLoadService;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.util.LocalDataReceiver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DownloadCentreTest {
    private static StubServer server;
    private static String hls;
    private ActivityController<DownloadMainActivity> centre;
    private ServiceController<DownLoadService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; one server serves the whole class.
        server = StubServer.start(0);
        Params.setServer(server.getBaseUrl());
        hls = server.getBaseUrl() + "hls/master.m3u8";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void open() throws Exception {
        // the fragment is a process-wide singleton holding its Dao; each test has a new app
        Field single = DownloadingTaskFragment.class.getDeclaredField("fragment");
        single.setAccessible(true);
        // With the static field cleared, getInstance builds a new fragment bound to this test's
        // application.
        single.set(null, null);
        service = Robolectric.buildService(DownLoadService.class).create();
        centre = Robolectric.buildActivity(DownloadMainActivity.class).setup();
    }

    @After
    public void close() {
        // Takes the activity through its lifecycle to the end, then destroys the service, so
        // neither outlives the test.
        centre.pause().stop().destroy();
        service.destroy();
    }

    private static Context ctx() {
        return TaskLibHelper.getContexts();
    }

    private static List<DowningTaskInfo> downing() {
        return DowningTaskDao.getInstance(ctx()).queryAll();
    }

    private static List<DoneTaskInfo> done() {
        return DoneTaskDao.getInstance(ctx()).queryAll();
    }

    private static M3u8FileInfo engine(DowningTaskInfo row) {
        return M3U8DownloadTaskHelper.instance().getTaskInfo(row.getTaskId());
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Up to 200 polls 50 ms apart, about 10 s, and the final assert reports a timeout.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(cond.getAsBoolean());
    }

    /** One beat of the service: the centre refreshes its rows. */
    private static void tick() {
        // Moves the paused main looper's clock on by 1100 ms, just over one second, and runs every
        // message due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private View firstRow(int list) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = centre.get().findViewById(list);
        // An exact 480×800 pass makes the RecyclerView bind and place its rows; without it
        // getChildAt(0) would be null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.getChildAt(0);
    }

    @Test
    public void m3u8TaskFetchesIntoItsFolderMovesToDoneAndPlays() throws Exception {
        // The last argument 1 starts the task at once; the waiting-task test passes 0, which
        // leaves it waiting.
        TaskLibHelper.addNewTask(hls, "movie", 1);
        DowningTaskInfo row = downing().get(0);
        // Each task writes into a folder named after its id under its local path.
        File dir = new File(row.getLocalPath(), row.getTaskId());
        // Completion is taken as engine state 2 with the key file written.
        waitFor(() -> engine(row).getM3statu() == 2 && new File(dir, "key.key").exists());

        // every movie segment as served; the ad between the DISCONTINUITY pair is left out
        assertEquals(3, engine(row).getTotalTs());
        for (String seg : new String[]{"seg0.ts", "seg1.ts", "seg2.ts"}) {
            try (InputStream served = new URL(server.getBaseUrl() + "hls/" + seg).openStream()) {
                // Byte-for-byte equal to what the server sends.
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(dir, seg).toPath()));
            }
        }
        assertFalse(new File(dir, "ad0.ts").exists());
        String index = new String(Files.readAllBytes(new File(dir, "index.m3u8").toPath()));
        // The local playlist points at the local key file and keeps no ad line.
        assertTrue(index.contains("URI=\"key.key\"") && index.contains("seg2.ts") && !index.contains("ad0"));
        assertEquals("sxmv-stub-key-16", new String(Files.readAllBytes(new File(dir, "key.key").toPath())));

        // One beat moves the finished task from the downloading table to the done table.
        tick();
        assertTrue(downing().isEmpty());
        assertEquals(1, done().size());
        ((TabLayout) centre.get().findViewById(R.id.tl_download_tabs)).getTabAt(1).select();
        // Tab 1 holds the done list, and tapping its first row opens the player on the local
        // playlist.
        firstRow(R.id.rv_done_task).performClick();
        Intent play = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(new File(dir, "index.m3u8").getPath(), play.getStringExtra("bfdz"));
    }

    @Test
    public void waitingTaskStartsThenPausesAndResumesSkippingSegmentsOnDisk() throws Exception {
        // A distinct query string gives this test a task URL of its own.
        TaskLibHelper.addNewTask(hls + "?p", "p", 0);
        DowningTaskInfo row = downing().get(0);
        assertEquals(0, engine(row).getM3statu());
        tick(); // a slot is free: the centre starts it
        assertEquals(1, downing().get(0).getStatu());

        // Tapping a running row pauses it, which sets statu 4.
        firstRow(R.id.rv_downing_task).performClick();
        assertEquals(4, downing().get(0).getStatu());
        int got = engine(row).getCurTs();
        File seg0 = new File(row.getLocalPath(), row.getTaskId() + "/seg0.ts");
        seg0.getParentFile().mkdirs();
        // A one-byte marker segment; it must survive the resume unchanged, which shows that
        // segments already on disk are skipped.
        Files.write(seg0.toPath(), "X".getBytes());
        // No progress in 300 ms shows the paused engine has stopped fetching.
        Thread.sleep(300);
        assertEquals(got, engine(row).getCurTs());

        firstRow(R.id.rv_downing_task).performClick();
        assertEquals(1, downing().get(0).getStatu());
        waitFor(() -> engine(row).getM3statu() == 2);
        assertEquals("X", new String(Files.readAllBytes(seg0.toPath())));
        // The next segment is fetched in full, so the resumed download did run.
        assertTrue(new File(seg0.getParent(), "seg1.ts").length() > 1);
    }

    @Test
    public void waitingTasksStartOnlyIntoFreeSlots() throws Exception {
        // The first playlist does not exist on the server, so that task fails with engine state 3;
        // the other five differ only by query.
        String[] urls = {server.getBaseUrl() + "hls/none.m3u8", hls + "?a", hls + "?b", hls + "?c", hls + "?d", hls + "?e"};
        for (String url : urls) {
            // Each task arrives through the receiver's movieurl and MVTITLE extras.
            new LocalDataReceiver().onReceive(ctx(), new Intent().putExtra("movieurl", url).putExtra("MVTITLE", url));
            Thread.sleep(3); // task ids are the clock's milliseconds
        }
        List<DowningTaskInfo> rows = downing();
        // The three slots go to the failed task, a and b.
        waitFor(() -> engine(rows.get(0)).getM3statu() == 3 && engine(rows.get(1)).getM3statu() == 2
                && engine(rows.get(2)).getM3statu() == 2);
        // Rows three to five have not started and have fetched nothing.
        for (int i = 3; i < 6; i++) {
            assertEquals(0, rows.get(i).getStatu());
            assertEquals(0, engine(rows.get(i)).getCurTs());
        }

        // a and b finish; the failed task keeps its slot, so two of the three waiting start
        tick();
        assertEquals(2, done().size());
        int waiting = 0;
        for (DowningTaskInfo r : downing()) waiting += r.getStatu() == 0 ? 1 : 0;
        // Of c, d and e, two start and one still waits.
        assertEquals(1, waiting);
    }

    @Test
    public void runningHttpDownloadsHoldTheirSlots() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            try {
                gate.await(); // the downloads stay running until the test ends
            } catch (InterruptedException ignored) {
            }
            // Once released, every request gets a 404 with no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        http.start();
        try {
            for (int i = 0; i < 3; i++) {
                TaskLibHelper.addNewTask("http://127.0.0.1:" + http.getAddress().getPort() + "/f" + i + ".mp4", "f" + i, 1);
            }
            TaskLibHelper.addNewTask(hls + "?q", "q", 0);
            tick(); // three running: the waiting task stays waiting
            // The three mp4 rows stay running, and the m3u8 row stays waiting because every slot
            // is taken.
            for (DowningTaskInfo r : downing()) assertEquals(r.getTaskUrl().contains(".m3u8") ? 0 : 1, r.getStatu());
        } finally {
            // Releasing the latch in finally lets the blocked handlers return before the server
            // stops.
            gate.countDown();
            http.stop(0);
        }
    }

    @Test
    public void deleteWithFilesRemovesRowAndFolder() throws Exception {
        TaskLibHelper.addNewTask(hls + "?del", "d", 1);
        DowningTaskInfo row = downing().get(0);
        File dir = new File(row.getLocalPath(), row.getTaskId());
        waitFor(() -> engine(row).getM3statu() == 2 && new File(dir, "key.key").exists());

        // The long-press opens the delete dialog, and its deleteTaskAndFile button removes both
        // the row and the task folder.
        DownloadingTaskFragment.getInstance().longclicked(row);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteTaskAndFile).performClick();
        assertFalse(dir.exists());
        assertTrue(downing().isEmpty());
    }

    @Test
    public void httpFileDownloadsThroughXlIntoDoneList() throws Exception {
        TaskLibHelper.addNewTask(server.getBaseUrl() + "files/sample.mp4", "s", 1);
        // Each round sleeps 50 ms for the download threads and ticks so the centre can move the
        // row, for up to 100 rounds.
        for (int i = 0; i < 100 && done().isEmpty(); i++) {
            Thread.sleep(50);
            tick();
        }
        assertTrue(downing().isEmpty());
        // 200 * 1024 = 204800 bytes, the stub's sample.mp4 in full.
        assertEquals(200 * 1024, new File(done().get(0).getFilePath()).length());
    }

    @Test
    public void parseIndexFollowsNestedListKeepsFirstKeyAndDropsDiscontinuitySpan() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // top.m3u8 is a master list pointing at sub/list.m3u8. Every other path gets a media
            // list with two key lines, an ad between DISCONTINUITY tags and two movie segments.
            byte[] body = (ex.getRequestURI().getPath().endsWith("top.m3u8") ? "#EXTM3U\nsub/list.m3u8\n"
                    : "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"http://k/a.key\",IV=0x0102\n#EXTINF:2,first part\nhttp://h/abc/1.ts\n"
                    + "#EXT-X-DISCONTINUITY\n#EXTINF:2,\nad.ts\n#EXT-X-DISCONTINUITY\n"
                    + "#EXT-X-KEY:METHOD=AES-128,URI=\"b.key\"\n#EXTINF:3,\nmain2.ts\n#EXT-X-ENDLIST\n").getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        try {
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            M3U8 m3u8 = MUtils.parseIndex(base + "top.m3u8");
            // Relative paths resolve against the folder of the nested list.
            assertEquals(base + "sub/", m3u8.getBasepath());
            // Only the first key is kept, with its absolute URL.
            assertEquals("http://k/a.key", m3u8.getKeyUrl());
            assertEquals(2, m3u8.getTsList().size());
            // The absolute segment under abc is saved as abc_1.ts, while the relative main2.ts
            // keeps its name.
            assertEquals("abc_1.ts", m3u8.getTsList().get(0).getFileName());
            assertEquals("main2.ts", m3u8.getTsList().get(1).getFileName());
            assertEquals(2000, m3u8.getTsList().get(1).getLongDate());
            // The one key line left is rewritten to point at the local key.key and keeps its IV;
            // the second key line is removed.
            assertEquals(List.of("#EXT-X-KEY:METHOD=AES-128,URI=\"key.key\",IV=0x0102"),
                    m3u8.getLines().stream().filter(l -> l.startsWith("#EXT-X-KEY")).collect(Collectors.toList()));
        } finally {
            http.stop(0);
        }
    }
}
