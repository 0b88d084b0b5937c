package com.sx.downlib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.Switch;

import com.sx.comon.util.Params;
import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.domain.HistoryInfo;
import com.sx.downlib.domain.MuserInfo;
import com.sx.downlib.domain.SearchHistory;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.UserCentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSwitches() {
        Params.isNight = Params.iswuhen = false;
    }

    @Test
    public void userCentreSwitchesAreSavedInUserRow() {
        MuserInfo user = new MuserInfo();
        user.setId(1);
        user.setIstbs(true);
        MuserDao.getInstance(app).add(user);
        Params.isNight = false;
        Params.iswuhen = false;
        UserCentActivity activity = Robolectric.buildActivity(UserCentActivity.class).setup().get();
        ((Switch) activity.findViewById(R.id.tool_switch_dayNight)).setChecked(true);
        ((Switch) activity.findViewById(R.id.tool_switch_iswuhen)).setChecked(true);

        MuserInfo saved = MuserDao.getInstance(app).query(1);
        assertTrue(saved.getIsNight() && saved.getIsWuhen() && saved.getIstbs());
        assertEquals(1, MuserDao.getInstance(app).queryAll().size());
    }

    @Test
    public void historyPagesNewestFirstAndDeletes() {
        HistoryDao dao = HistoryDao.getInstance(app);
        for (int i = 1; i <= 35; i++) {
            HistoryInfo info = new HistoryInfo();
            info.setTitle("t" + i);
            info.setUrl("http://127.0.0.1/" + i);
            dao.add(info);
        }
        List<HistoryInfo> first = dao.queryLimit(0L, 30L);
        assertEquals(30, first.size());
        assertEquals("t35", first.get(0).getTitle());
        List<HistoryInfo> second = dao.queryLimit(30, 30);
        assertEquals(5, second.size());
        assertEquals("t1", second.get(4).getTitle());

        dao.delete(first.get(0).getId());
        assertEquals("t34", dao.queryLimit(0, 1).get(0).getTitle());
        dao.deleteAll();
        assertEquals(0, dao.queryAll().size());
    }

    @Test
    public void fieldQueriesMatchIntAndQuotedValues() {
        DowningTaskDao tasks = DowningTaskDao.getInstance(app);
        for (int statu : new int[]{1, 4, 1, 6}) {
            DowningTaskInfo info = new DowningTaskInfo();
            info.setTaskUrl("http://127.0.0.1/hls/master.m3u8");
            info.setStatu(statu);
            tasks.add(info);
        }
        assertEquals(2, tasks.queryForFeilds("statu", 1).size());
        assertEquals(0, tasks.queryForFeilds("urlMd5", null).size());
        DowningTaskInfo paused = tasks.queryForFeilds("statu", 4).get(0);
        paused.setStatu(1);
        tasks.updata(paused);
        assertEquals(3, tasks.queryForFeilds("statu", 1).size());

        SearchKeyDao keys = SearchKeyDao.getInstance(app);
        SearchHistory key = new SearchHistory();
        key.setAKewWords("它's \"电影\"");
        keys.add(key);
        assertEquals(1, keys.queryForFeilds("searchKeyWords", "它's \"电影\"").size());
        assertEquals(0, keys.queryForFeilds("searchKeyWords", "它").size());
    }
}
