/*
 * Robolectric test of the DAO field queries: integer values, a null value, an update, and text
 * holding quotes and non-ASCII characters.
 */
package com.sx.downlib.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.domain.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fieldQueriesMatchIntAndQuotedValues() {
        DowningTaskDao tasks = DowningTaskDao.getInstance(app);
        // Two rows with statu 1, one with 4 and one with 6.
        for (int statu : new int[]{1, 4, 1, 6}) {
            DowningTaskInfo info = new DowningTaskInfo();
            info.setTaskUrl("http://127.0.0.1/hls/master.m3u8");
            info.setStatu(statu);
            tasks.add(info);
        }
        assertEquals(2, tasks.queryForFeilds("statu", 1).size());
        // A null value matches no row.
        assertEquals(0, tasks.queryForFeilds("urlMd5", null).size());
        DowningTaskInfo paused = tasks.queryForFeilds("statu", 4).get(0);
        paused.setStatu(1);
        // updata writes the changed statu back, so the count for 1 rises from 2 to 3.
        tasks.updata(paused);
        assertEquals(3, tasks.queryForFeilds("statu", 1).size());

        SearchKeyDao keys = SearchKeyDao.getInstance(app);
        SearchHistory key = new SearchHistory();
        // Single and double quotes in the value must not break the query.
        key.setAKewWords("它's \"电影\"");
        keys.add(key);
        assertEquals(1, keys.queryForFeilds("searchKeyWords", "它's \"电影\"").size());
        // Matching is exact, so a prefix of the stored keyword finds nothing.
        assertEquals(0, keys.queryForFeilds("searchKeyWords", "它").size());
    }
}
