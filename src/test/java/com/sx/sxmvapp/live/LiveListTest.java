/*
 * Checks the live channel list against a local StubServer. waitFor polls until the adapter holds
 * the expected rows plus one footer, and until polls any condition. Both sleep 20 ms of real time
 * for background requests, drain the looper, and give up after 250 rounds. The tests swap
 * Params.LIVEURL to a missing path to make a page load fail, then swap it back to see the same
 * page asked for again.
 */
package com.sx.sxmvapp.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sx.comon.util.Params;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** Live list: first page, load more appends the next page, a tap plays live. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {
    private StubServer server;
    /**
     * The Params server address before the test, restored in down().
     */
    private String old;

    @Before
    public void up() throws Exception {
        old = Params.SERVER;
        server = StubServer.start(0);
        Params.setServer(server.getBaseUrl());
    }

    @After
    public void down() {
        Params.setServer(old);
        server.stop();
    }

    private static void waitFor(RecyclerView rv, int rows) throws InterruptedException {
        // Loops while the adapter is missing or short. The final assertion also catches too many
        // rows: for example, 10 rows need exactly 11 items.
        for (int i = 0; i < 250 && (rv.getAdapter() == null || rv.getAdapter().getItemCount() < rows + 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows + 1, rv.getAdapter().getItemCount()); // + the footer
    }

    private static void until(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ok.getAsBoolean());
    }

    @Test
    public void failedPagesEndAndAreAskedForAgain() throws Exception {
        // The none path ends in pg= like the real list address, so the page number appended to it
        // still forms a request that the server answers with a failure.
        String url = Params.LIVEURL, none = server.getBaseUrl() + "none?pg=";
        Params.LIVEURL = none;
        TextView title = Robolectric.buildActivity(LiveActivity.class).setup().get().findViewById(R.id.liveTitle);
        // When the first page fails, the title is set to the failure text compared here.
        until(() -> title.getText().toString().equals("列表加载失败"));
        Params.LIVEURL = url;
        XRecyclerView rv = Robolectric.buildActivity(LiveActivity.class).setup().get().findViewById(R.id.rv_live_list);
        waitFor(rv, 10);
        Params.LIVEURL = none;
        // Scrolling far down reaches the footer and triggers load more against the failing
        // address. The footer hint shows while loading and goes GONE once the failure ends
        // loading.
        rv.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        View hint = rv.getDefaultFootView().getChildAt(0);
        assertEquals(View.VISIBLE, hint.getVisibility());
        until(() -> hint.getVisibility() == View.GONE);
        Params.LIVEURL = url;
        // Scrolling up and back down triggers load more again. With the real address back, the
        // list must reach 20 rows, so the failed page was requested again and not skipped.
        rv.scrollBy(0, -5000);
        rv.scrollBy(0, 5000);
        waitFor(rv, 20);
        // Position 10 is bound into a fresh holder rather than read from the screen, since that
        // row may not be attached. Its text names the eleventh channel, counting from 1.
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(h, 10);
        assertEquals("直播频道11", ((TextView) h.itemView).getText().toString());
    }

    @Test
    public void loadMoreAppendsAndTapPlaysLive() throws Exception {
        LiveActivity a = Robolectric.buildActivity(LiveActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_live_list);
        waitFor(rv, 10);
        assertEquals("直播列表", ((TextView) a.findViewById(R.id.liveTitle)).getText().toString());
        rv.scrollBy(0, 5000);
        waitFor(rv, 20);
        TextView row = (TextView) rv.getChildAt(0);
        row.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        // A tap starts the player with the row text as title, the server's HLS master playlist as
        // bfdz, and islive set to the string "1".
        assertEquals("com.dueeeke.videocontroller.activity.PlayerActivity", it.getComponent().getClassName());
        assertEquals(row.getText().toString(), it.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "hls/master.m3u8", it.getStringExtra("bfdz"));
        assertEquals("1", it.getStringExtra("islive"));
    }
}
