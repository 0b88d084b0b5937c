/*
 * Drives app start, the privacy lock, the main screen buttons, the update download and the user
 * centre against a StubServer started per test. up() points Params at the server, sends REGURL
 * with uname ann and upwd right, and sets app status 1. down() stops the server and resets the
 * Params statics, because they are process-wide and would otherwise leak into the next test.
 * Helpers build the splash and pump the looper until it starts an activity, click views and read
 * the intent they started, and fill and answer the RegUser dialog.
 */
package com.sx.sxmvapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.fanjun.keeplive.KeepLiveWorkService;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.SharePreferencesUtil;
import com.sx.downlib.DownloadMainActivity;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.domain.MuserInfo;
import com.sx.downlib.service.DownLoadService;
import com.sx.downlib.utils.SharedPreferencesUtil;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.live.LiveActivity;
import com.sx.sxmvapp.pic.PicassoActivity;
import com.sx.sxmvapp.view.BrowserActivity;
import com.sx.sxmvapp.view.PicFavorActivity;
import com.sx.sxmvapp.view.X5BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Jobs 1-4 and 15 (start, privacy lock, main screen, update, user centre) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Captures the address Params holds when the test object is built, so down() can restore it
     * after setServer has pointed Params at the test server.
     */
    private final String base = Params.SERVER;
    private StubServer server;

    @Before
    public void up() throws Exception {
        // Port 0 lets the server pick a free port; the tests read the bound address back through
        // getBaseUrl.
        server = StubServer.start(0);
        Params.setServer(server.getBaseUrl());
        // This request runs before any screen is built, so the server already knows ann with
        // password right, the pair the lock and login tests enter.
        new OkhttpGetUtil().Okget(Params.REGURL + "?uname=ann&upwd=right");
        AppStatusManager.getInstance().setAppStatus(1);
    }

    @After
    public void down() {
        server.stop();
        Params.setServer(base);
        // These flags are static and are set both by tests and by the screens under test, so each
        // one is cleared to keep tests independent of their run order.
        Params.isYS = Params.isTBS = Params.isNight = Params.iswuhen = false;
        Params.USERNAME = Params.USERPWD = null;
        Params.TOKEN = 0;
    }

    /**
     * Polls done. Between checks it sleeps 20 ms of real time for background threads and advances
     * the looper 200 ms. The assertion fails once 250 rounds pass without done, which is about 5 s
     * of real sleep.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue(i < 250);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /**
     * Builds the splash from the launcher intent and waits until it starts the next activity, then
     * returns that intent. The one-element array lets the lambda store the intent it has just
     * checked.
     */
    private Intent splash() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity s = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(s).getNextStartedActivity()) != null);
        return next[0];
    }

    private static MainActivity main(Intent it) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    /** Clicks a view of the screen or of a layer over it; returns the start it made. */
    private static Intent click(Activity a, int id) {
        a.getWindow().getDecorView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static String opened(Activity a, int id) {
        return click(a, id).getComponent().getClassName();
    }

    /**
     * Reads the field mHomeUrl by reflection. f.get(null) works only because the field is static.
     */
    private static String url(Class<?> browser) throws Exception {
        java.lang.reflect.Field f = browser.getDeclaredField("mHomeUrl");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    /** RegUser's dialog (opened by the view, if given) filled and answered. */
    private static AlertDialog submit(View opener, String name, String pwd) throws InterruptedException {
        if (opener != null) opener.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) d.findViewById(R.id.reg_uname)).setText(name);
        ((EditText) d.findViewById(R.id.reg_upwd)).setText(pwd);
        View ok = d.getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        until(() -> ok.isEnabled() || !d.isShowing());
        return d;
    }

    @Test
    public void launcherStartReachesMainWithItsButtons() throws Exception {
        // KEY_PLAY is seeded with 1 so the check below can see the splash move it to 2.
        SharePreferencesUtil.setIntSharePreferences(app, "KEY_PLAY", 1);
        Intent next = splash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, SharePreferencesUtil.getIntSharePreferences(app, "KEY_PLAY", 0)); // each start
        assertTrue(MuserDao.getInstance(app).query(1).getIstbs());
        assertEquals(server.getBaseUrl() + "site/movie/", SharedPreferencesUtil.getData("movieurl", ""));
        MainActivity m = main(next);
        // isShown also requires every ancestor to be visible, so each check covers the whole path
        // down to the button.
        for (int id : new int[]{R.id.dh_movie, R.id.dh_manhua, R.id.dh_bt_movie, R.id.dh_love, R.id.dh_pic,
                R.id.dh_serch, R.id.dh_usercent, R.id.dh_more, R.id.dh_shareapp, R.id.dh_test_bug, R.id.dh_ref,
                R.id.dh_about, R.id.dh_webdownBut}) {
            assertTrue(m.findViewById(id).isShown());
        }
    }

    @Test
    public void startFallsBackKeepsServiceAliveAndRestartsFromSplash() throws Exception {
        // lines answering with no movie address: the built-in config, and a first run's random user id
        String line = server.getBaseUrl() + "config/line1.json";
        // Both entries are the same line with an empty on parameter, so whichever line the splash
        // tries, no movie address comes back.
        Params.appurlArr = new String[]{line + "?on=", line + "?on="};
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("https://m.movies.example", SharedPreferencesUtil.getData("movieurl", ""));
        String id = MuserDao.getInstance(app).query(1).getUuid();
        // The pattern is the lowercase 8-4-4-4-12 hex form that java.util.UUID.toString produces.
        assertTrue(id.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        // a first line that fails: the next one is tried
        Params.appurlArr = new String[]{server.getBaseUrl() + "config/none.json", line};
        splash();
        assertEquals(server.getBaseUrl() + "site/movie/", SharedPreferencesUtil.getData("movieurl", ""));
        // With the server stopped every line fails, yet the start still reaches MainActivity with
        // the built-in address.
        server.stop();
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
        assertEquals("https://m.movies.example", SharedPreferencesUtil.getData("movieurl", ""));
        // The splash also starts KeepLiveWorkService. Starting that service by hand must in turn
        // start DownLoadService.
        Intent keep = shadowOf(app).getNextStartedService();
        assertEquals(KeepLiveWorkService.class.getName(), keep.getComponent().getClassName());
        Robolectric.buildService(KeepLiveWorkService.class, keep).create().startCommand(0, 1);
        assertEquals(DownLoadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Status -1 makes a freshly created MainActivity finish and send the app back to the
        // splash, as checked below.
        AppStatusManager.getInstance().setAppStatus(-1);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(m.isFinishing());
        Intent it;
        // The do-while reads at least one intent and skips those without a component until one
        // names an activity.
        do it = shadowOf(m).getNextStartedActivity(); while (it.getComponent() == null); // skip the permission request
        assertEquals(SplashActivity.class.getName(), it.getComponent().getClassName());
        // The uuid written on the first run reaches Params.USEUUID, so the restart keeps the same
        // user id.
        assertEquals(id, Params.USEUUID);
    }

    @Test
    public void privacyLockAsksThePasswordAndCancelHidesTheScreen() throws Exception {
        // The lock is switched on for ann. Each round builds a fresh MainActivity, whose lock
        // dialog submit answers without an opener.
        Params.isYS = true;
        Params.USERNAME = "ann";
        Params.USERPWD = "right";
        for (String pwd : new String[]{"wrong", "right"}) {
            MainActivity m = main(null);
            AlertDialog lock = submit(null, null, pwd);
            // A wrong password keeps the dialog open, so Cancel is pressed, and man_rv must then
            // be INVISIBLE. The right password closes the dialog and leaves man_rv VISIBLE.
            if (lock.isShowing()) lock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pwd.equals("wrong") ? View.INVISIBLE : View.VISIBLE, m.findViewById(R.id.man_rv).getVisibility());
        }
        // A successful unlock leaves a non-zero TOKEN; down() sets it back to 0.
        assertNotEquals(0, Params.TOKEN);
    }

    @Test
    public void buttonsOpenTheirPages() throws Exception {
        String site = server.getBaseUrl() + "site/";
        MainActivity m = main(splash());
        // With isTBS true, dh_movie opens the X5 browser while dh_bt_movie still opens
        // BrowserActivity. With isTBS false, dh_love opens BrowserActivity at SexMovUrl.
        Params.isTBS = true;
        assertEquals(X5BrowserActivity.class.getName(), opened(m, R.id.dh_movie));
        assertEquals(site + "movie/", url(X5BrowserActivity.class));
        assertEquals(BrowserActivity.class.getName(), opened(m, R.id.dh_bt_movie));
        assertEquals(site + "bt/", url(BrowserActivity.class));
        Params.isTBS = false;
        assertEquals(BrowserActivity.class.getName(), opened(m, R.id.dh_love));
        assertEquals(Params.SexMovUrl, url(BrowserActivity.class));
        Intent[] pic = new Intent[1];
        // dh_pic is clicked again each round until the started intent carries PICDATA.
        until(() -> (pic[0] = click(m, R.id.dh_pic)).hasExtra("PICDATA"));
        assertEquals(PicassoActivity.class.getName(), pic[0].getComponent().getClassName());
        // dh_more shows a layer, and its tv_more_tv entry is found through the decor view.
        click(m, R.id.dh_more);
        assertEquals(LiveActivity.class.getName(), opened(m, R.id.tv_more_tv));
        assertEquals(UserCentActivity.class.getName(), opened(m, R.id.dh_usercent));
        // The share button starts a chooser. The text sits in the wrapped EXTRA_INTENT and must
        // end with the share page address.
        Intent share = click(m, R.id.dh_shareapp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(site + "share/"));
        assertEquals(site + "share/", click(m, R.id.dh_webdownBut).getDataString());
        click(m, R.id.dh_test_bug);
        assertEquals("下载服务已被关闭...", ShadowToast.getTextOfLatestToast());
        // Two back presses are needed: the first leaves the activity running, and the second
        // finishes it.
        m.onBackPressed();
        assertFalse(m.isFinishing());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test
    public void newerVersionDownloadsTheCheckedApkIntoTheLayerAndInstalls() throws Exception {
        // setVersion makes the server announce a newer version, so MainActivity shows an offer as
        // a framework AlertDialog, not the appcompat one.
        server.setVersion(402);
        MainActivity m = main(splash());
        View decor = m.getWindow().getDecorView();
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One task is run so the download layer exists before its bar is looked up. The bar
        // reference is kept because the layer is removed when the download ends.
        shadowOf(Looper.getMainLooper()).runOneTask();
        NumberProgressBar bar = decor.findViewById(R.id.down_pross);
        // The progress layer leaving the window marks the end of the download. A full bar and an
        // install intent with the APK MIME type must follow.
        until(() -> decor.findViewById(R.id.down_pross) == null);
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    /**
     * Adds user row 1 before building the screen, because the user centre reads that row.
     */
    private UserCentActivity userCentre() {
        MuserInfo row = new MuserInfo();
        row.setId(1);
        MuserDao.getInstance(app).add(row);
        return Robolectric.buildActivity(UserCentActivity.class).setup().get();
    }

    @Test
    public void userCentreSwitchesDialogsAndLinks() throws Exception {
        // Marks X5 as not loaded before the screen is built, which the go_setuptbs check further
        // down relies on.
        Params.TBSISLOAD = false;
        UserCentActivity user = userCentre();
        // Checking each switch must write both the user row and the matching static Params flag.
        for (int id : new int[]{R.id.tool_switch_dayNight, R.id.tool_switch_iswuhen, R.id.tool_switch_istbs}) {
            ((Switch) user.findViewById(id)).setChecked(true);
        }
        MuserInfo row = MuserDao.getInstance(app).query(1);
        assertTrue(row.getIsNight() && row.getIsWuhen() && row.getIstbs() && Params.isNight && Params.iswuhen && Params.isTBS);

        // In the decoder dialog item 1 is chosen and confirmed. KEY_PLAY must then read 1, not the
        // default 2, and the row label must show the new decoder.
        user.findViewById(R.id.tv_jiema).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d.getListView()).performItemClick(1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SharePreferencesUtil.getIntSharePreferences(app, "KEY_PLAY", 2));
        assertEquals("更换解码器(当前为System)", ((TextView) user.findViewById(R.id.tv_jiema)).getText().toString());

        assertEquals(DownloadMainActivity.class.getName(), opened(user, R.id.tv_downcent));
        assertEquals(PicFavorActivity.class.getName(), opened(user, R.id.tv_favorites));
        // X5 switched on but not loaded: its line opens the install page
        assertEquals(X5BrowserActivity.class.getName(), opened(user, R.id.go_setuptbs));
        assertEquals("file:///android_asset/x5.html", url(X5BrowserActivity.class));

        // the privacy switch: empty fields refused, then registering turns it on
        Switch ys = user.findViewById(R.id.tool_switch);
        // A name of only spaces is refused like an empty one, with the toast compared below.
        AlertDialog reg = submit(ys, "  ", "pw");
        assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so this second submit, with no opener, fills
        // the same dialog. Success closes it, checks the switch, and writes isYs and the password
        // into row 1.
        submit(null, "tom", "pw1");
        assertFalse(reg.isShowing());
        row = MuserDao.getInstance(app).query(1);
        assertTrue(ys.isChecked() && Params.isYS && row.getIsYs() && "pw1".equals(row.getUserpass()));
    }

    @Test
    public void savedUserNeedsTheRightPasswordAndCancelRevertsTheSwitch() throws Exception {
        UserCentActivity user = userCentre();
        // Logging in through the title with ann and right changes the title to the greeting
        // compared next.
        submit(user.findViewById(R.id.Seting_tieTle), "ann", "right");
        assertEquals("欢迎回来,ann", ((TextView) user.findViewById(R.id.Seting_tieTle)).getText().toString());
        Switch ys = user.findViewById(R.id.tool_switch);
        // With a saved user the name field is disabled and only the password is asked for. A wrong
        // password keeps the dialog open, and Cancel must leave both the switch and isYS off.
        AlertDialog d = submit(ys, null, "wrong");
        assertFalse(d.findViewById(R.id.reg_uname).isEnabled());
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ys.isChecked() || Params.isYS);
    }
}
