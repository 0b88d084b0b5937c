/*
 * Opens BookOrHis from BrowserActivity's menu with 65 history rows and one favourite stored. It
 * checks history paging by 30, that paging starts over when the tab is shown again, clear-all, and
 * that tapping a favourite closes the screen and loads its URL into BrowserActivity's static
 * WebView. It relies on BrowserTest's static helpers open, menu and idle.
 */
package com.sx.sxmvapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sx.comon.util.Params;
import com.sx.downlib.db.FavorDao;
import com.sx.downlib.db.HistoryDao;
import com.sx.downlib.domain.FavorInfo;
import com.sx.downlib.domain.HistoryInfo;
import com.sx.sxmvapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Favourites and history from the browser menu. */
@RunWith(RobolectricTestRunner.class)
public class BookOrHisTest {
    @After
    public void reset() {
        // isTBS is static and set by the test, so it is cleared for later tests.
        Params.isTBS = false;
    }

    private static int rows(XRecyclerView rv) {
        return rv.getAdapter().getItemCount() - 1; // less the load-more footer
    }

    private static void more(XRecyclerView rv) {
        // A large scroll reaches the end of the list and triggers load-more; idle runs the posted
        // loading.
        rv.scrollBy(0, 100000);
        BrowserTest.idle();
    }

    @Test
    public void historyPagesBy30AndATapOpensThePageInTheBrowserShowing() {
        Application app = RuntimeEnvironment.getApplication();
        // 65 rows make two full pages of 30 and a last page of 5.
        for (int i = 1; i <= 65; i++) {
            HistoryInfo h = new HistoryInfo();
            h.setTitle("p" + i);
            h.setUrl("http://127.0.0.1/" + i);
            HistoryDao.getInstance(app).add(h);
        }
        FavorInfo f = new FavorInfo();
        f.setUrl("http://127.0.0.1/fav");
        FavorDao.getInstance(app).add(f);
        // X5 chosen, but the BT site always opens the system browser (no X5 browser open)
        Params.isTBS = true;
        // The static X5 WebView is cleared so none is left from another test.
        X5BrowserActivity.mWebView = null;
        BrowserActivity b = BrowserTest.open(BrowserActivity.class, "http://127.0.0.1/bt/");
        // BookOrHis is built from the intent that the browser's favourites/history menu item
        // started.
        ActivityController<BookOrHis> ctl = Robolectric.buildActivity(BookOrHis.class,
                BrowserTest.menu(b, R.id.btn_favaorhis)).setup();
        BookOrHis his = ctl.get();
        ViewPager vp = his.findViewById(R.id.vp_bookhis);
        // Index 1 is the history tab; index 0 holds the favourites list.
        vp.setCurrentItem(1);
        BrowserTest.idle();
        XRecyclerView rv = his.findViewById(R.id.rv_histoyr_list);
        assertEquals(30, rows(rv));
        more(rv);
        // One load-more adds a page of 30, giving 60.
        assertEquals(60, rows(rv));
        // back from the other tab the first page is read again, and paging starts over
        vp.setCurrentItem(0);
        BrowserTest.idle();
        vp.setCurrentItem(1);
        BrowserTest.idle();
        assertEquals(30, rows(rv));
        more(rv);
        more(rv);
        // After the reset the count is 30, then 60, then 65 with the last 5.
        assertEquals(65, rows(rv));
        rv.scrollToPosition(30);
        BrowserTest.idle();
        // Position 30 shows p35, consistent with newest-first order: 65 − 30 = 35.
        assertEquals("p35", ((TextView) rv.getLayoutManager().findViewByPosition(30)
                .findViewById(R.id.bh_title)).getText().toString());

        // A long press opens a window whose tv_deall removes every history row, both in the list
        // and in HistoryDao.
        rv.getLayoutManager().findViewByPosition(30).performLongClick();
        his.getWindow().getDecorView().findViewById(R.id.tv_deall).performClick();
        BrowserTest.idle();
        assertEquals(0, rows(rv));
        assertTrue(HistoryDao.getInstance(app).queryAll().isEmpty());

        vp.setCurrentItem(0);
        BrowserTest.idle();
        RecyclerView favs = his.findViewById(R.id.rv_book_list);
        favs.getChildAt(0).performClick();
        // Even with isTBS set, the favourite opens in BrowserActivity's WebView, and BookOrHis
        // finishes.
        assertTrue(his.isFinishing());
        assertEquals("http://127.0.0.1/fav", BrowserActivity.mWebView.getUrl());
        // the tab pages are shared singletons: let them go with this screen
        ctl.pause().stop().destroy();
    }
}
