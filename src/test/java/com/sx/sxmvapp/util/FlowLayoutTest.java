package com.sx.sxmvapp.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sx.downlib.db.SearchKeyDao;
import com.sx.downlib.domain.SearchHistory;
import com.sx.sxmvapp.AppStatusManager;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.search.SearchMovieActivity;
import com.sx.sxmvapp.view.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search screen: saved keywords become tags, and a tap searches that tag's own keyword. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void tagTapSearchesItsKeyword() {
        AppStatusManager.getInstance().setAppStatus(1);
        SearchKeyDao dao = SearchKeyDao.getInstance(RuntimeEnvironment.getApplication());
        for (String k : new String[]{"海边", "山间"}) {
            SearchHistory h = new SearchHistory();
            h.setAKewWords(k);
            dao.add(h);
        }
        SearchMovieActivity a = Robolectric.buildActivity(SearchMovieActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FlowLayout tags = a.findViewById(R.id.tv_history);
        assertEquals(2, tags.getChildCount());
        TextView second = (TextView) tags.getChildAt(1);
        second.performClick();
        assertEquals(second.getText().toString(), ((EditText) a.findViewById(R.id.et_search)).getText().toString());
    }
}
