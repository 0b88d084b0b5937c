package com.sx.sxmvapp.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sx.comon.util.Params;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Live list: first page, load more appends the next page, a tap plays live. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {
    private StubServer server;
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
        for (int i = 0; i < 250 && (rv.getAdapter() == null || rv.getAdapter().getItemCount() < rows + 1); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows + 1, rv.getAdapter().getItemCount()); // + the footer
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
        assertEquals("com.dueeeke.videocontroller.activity.PlayerActivity", it.getComponent().getClassName());
        assertEquals(row.getText().toString(), it.getStringExtra("title"));
        assertEquals(server.getBaseUrl() + "hls/master.m3u8", it.getStringExtra("bfdz"));
        assertEquals("1", it.getStringExtra("islive"));
    }
}
