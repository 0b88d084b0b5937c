/*
 * Drives SearchMovieActivity under Robolectric against a StubServer whose base URL replaces
 * Params.SERVER for each test. open() swaps the server in, builds the activity and waits for its
 * dialog to close. search() types a keyword, clicks search and polls the main looper until the
 * dialog is gone and the grid has enough rows. Tests then read the grid's adapter and view
 * holders, started intents, toasts and the SearchKeyDao table. close() restores the previous
 * server and stops the stub, so Params is left as it was found.
 */
package com.sx.sxmvapp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sx.comon.util.Params;
import com.sx.downlib.db.SearchKeyDao;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.Adapter.SearchMovHolder;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.view.FlowLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** Movie search against the stand-in server: two lines merged, 聚合资源 skipped, tags, refusals. */
@RunWith(RobolectricTestRunner.class)
public class SearchMovieTest {
    private StubServer server;
    /**
     * Previous Params.SERVER, kept so close() can put back the process-wide value other tests
     * read.
     */
    private String old;
    private SearchMovieActivity a;
    private RecyclerView grid;

    @Before
    public void open() throws Exception {
        // Read before setServer overwrites it, otherwise the original would be lost.
        old = Params.SERVER;
        server = StubServer.start(0);
        Params.setServer(server.getBaseUrl());
        // setup() drives the activity through create, start and resume before the test touches it.
        a = Robolectric.buildActivity(SearchMovieActivity.class).setup().get();
        grid = a.findViewById(R.id.refresh_layout);
        // ShadowDialog.getLatestDialog() is dereferenced, so the activity must have shown a dialog
        // during setup; the wait ends once that dialog is hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void close() {
        Params.setServer(old);
        server.stop();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps (about 5 s), idling the main looper each pass so
     * callbacks posted from background work run. A timeout returns silently and leaves the
     * caller's assertions to fail.
     */
    private static void waitFor(BooleanSupplier ok) throws InterruptedException {
        // The condition is checked before the first sleep, so an already-true condition returns at
        // once.
        for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A grid with no adapter yet, before any result arrives, counts as zero rows.
     */
    private int count() {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** Searches, waits for the rows expected, then a little more (a skipped line would add more). */
    private int search(String kw, int rows) throws InterruptedException {
        ((EditText) a.findViewById(R.id.et_search)).setText(kw);
        a.findViewById(R.id.search_now).performClick();
        // With rows = 0 only the closed dialog is awaited, which is how refused or empty searches
        // finish.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && count() >= rows);
        // The extra 300 ms and idle let a late response from a second line land, so an unexpected
        // extra row shows up in the returned count.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return count();
    }

    @Test
    public void resultsOfBothLinesMergeAndTapPlaysTheEpisodes() throws Exception {
        // Two rows for "海边": both lines' results are merged into one grid.
        assertEquals(2, search("海边", 2));
        Set<String> scores = new TreeSet<>();
        SearchMovHolder town = null;
        // A TreeSet sorts the score texts, so the assertion does not depend on which line answered
        // first.
        for (int i = 0; i < 2; i++) {
            SearchMovHolder h = (SearchMovHolder) grid.findViewHolderForAdapterPosition(i);
            scores.add(h.score.getText().toString());
            if (h.itemtitle.getText().toString().equals("海边小镇")) town = h;
        }
        // Each score reads year|region|line; sorting puts 2017 before 2021.
        assertEquals("[2017|韩国|B线, 2021|香港|A线]", scores.toString());
        town.itemimg.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals("com.dueeeke.videocontroller.activity.PlayerActivity", it.getComponent().getClassName());
        assertEquals("海边小镇", it.getStringExtra("title"));
        String hls = server.getBaseUrl() + "hls/master.m3u8";
        // Episodes are joined as name$url with # between; all three here point at the stub's HLS
        // master playlist.
        assertEquals("第1集$" + hls + "#第2集$" + hls + "#第3集$" + hls, it.getStringExtra("bfdzarray"));
        // searching again shows that search's results, not both
        assertEquals(2, search("海边", 2));
    }

    @Test
    public void keywordsBecomeTagsOnceTagSearchesAndClearAllWaitsForConfirm() throws Exception {
        search("海边", 2);
        search("海边", 2);
        ((EditText) a.findViewById(R.id.et_search)).setText("");
        // The same keyword searched twice leaves one tag, so a repeated keyword is not added
        // again.
        FlowLayout tags = a.findViewById(R.id.tv_history);
        assertEquals(1, tags.getChildCount());
        // A tag click fills the field with its keyword and runs the search, giving two rows again.
        tags.getChildAt(0).performClick();
        waitFor(() -> count() == 2);
        assertEquals("海边", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
        assertEquals(2, count());

        // Clearing only asks for confirmation; the tag stays until the snackbar action is clicked.
        a.findViewById(R.id.clear_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tags.getChildCount());
        // snackbar_action is Material's action button; clicking it empties both the tag view and
        // SearchKeyDao.
        a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(0, tags.getChildCount());
        assertEquals(0, SearchKeyDao.getInstance(a).queryAll().size());
    }

    @Test
    public void failedConfigFreesTheScreen() throws Exception {
        // Points the config at a path the stub does not serve, so loading the search lines fails.
        Params.SEARCH_ZYZCONFIG = server.getBaseUrl() + "none";
        // A second activity is built so it starts with the changed config URL.
        a = Robolectric.buildActivity(SearchMovieActivity.class).setup().get();
        grid = a.findViewById(R.id.refresh_layout);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no lines loaded, a search yields zero rows and the toast "搜索线路初始中.请稍等" instead.
        assertEquals(0, search("海边", 0));
        assertEquals("搜索线路初始中.请稍等", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoHitFreesTheScreen() throws Exception {
        // An empty keyword is refused with a toast and no dialog is left showing.
        assertEquals(0, search("", 0));
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A keyword with no hits gives zero rows, and the dialog still closes.
        assertEquals(0, search("没有这部", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
