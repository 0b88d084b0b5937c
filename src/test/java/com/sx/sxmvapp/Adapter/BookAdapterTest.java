/*
 * Checks that a single delete on the favourites screen removes exactly the long-pressed row. Three
 * favourites are written through FavorDao and the BookOrHis activity is set up. The main looper is
 * then drained so the list binds, and the second visible row is long-pressed before the delete-one
 * item is clicked. The adapter count, the table size and the visible titles must then all agree
 * that only that row is gone.
 */
package com.sx.sxmvapp.Adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sx.downlib.db.FavorDao;
import com.sx.downlib.domain.FavorInfo;
import com.sx.sxmvapp.AppStatusManager;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.view.BookOrHis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Favourites screen: a long press on a row and "delete one" remove that row, list and table. */
@RunWith(RobolectricTestRunner.class)
public class BookAdapterTest {

    @Test
    public void deleteOneRemovesTheLongPressedRow() {
        AppStatusManager.getInstance().setAppStatus(1);
        Application app = RuntimeEnvironment.getApplication();
        FavorDao dao = FavorDao.getInstance(app);
        for (String t : new String[]{"a", "b", "c"}) {
            FavorInfo info = new FavorInfo();
            info.setTitle(t);
            info.setUrl("http://127.0.0.1/" + t);
            dao.add(info);
        }
        ActivityController<BookOrHis> ctl = Robolectric.buildActivity(BookOrHis.class).setup();
        // Draining the main looper runs queued work, so the RecyclerView has laid out its children
        // before getChildAt(1) is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = ctl.get().findViewById(R.id.rv_book_list);
        // The title is read before the long press because after the delete that row view may be
        // rebound or removed.
        String pressed = ((TextView) rv.getChildAt(1).findViewById(R.id.bh_title)).getText().toString();
        rv.getChildAt(1).performLongClick();
        // The delete item is found through the decor view, so it is reached wherever it sits in
        // the window and not only inside the activity content.
        ctl.get().getWindow().getDecorView().findViewById(R.id.tv_deitem).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(2, dao.queryAll().size());
        assertEquals(0, count(rv, pressed));
        // Each remaining row must differ from the pressed title and appear exactly once on screen.
        // A delete that removed another row, or duplicated one, fails here.
        for (FavorInfo left : dao.queryAll()) {
            assertNotEquals(pressed, left.getTitle());
            assertEquals(1, count(rv, left.getTitle()));
        }
        // the tab pages are shared singletons: let them go with this screen
        ctl.pause().stop().destroy();
    }

    /**
     * Counts the attached rows whose bh_title text equals title. Only children currently attached
     * are scanned, which covers every row here since the list holds at most three.
     */
    private static int count(RecyclerView rv, String title) {
        int n = 0;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.bh_title);
            if (t.getText().toString().equals(title)) n++;
        }
        return n;
    }
}
