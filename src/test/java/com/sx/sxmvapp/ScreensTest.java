package com.sx.sxmvapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.sx.comon.util.Params;
import com.sx.sxmvapp.live.LiveActivity;
import com.sx.sxmvapp.pic.LocalPicPage;
import com.sx.sxmvapp.pic.PicPageActivity;
import com.sx.sxmvapp.pic.PicassoActivity;
import com.sx.sxmvapp.search.SearchMovieActivity;
import com.sx.sxmvapp.view.BookFragment;
import com.sx.sxmvapp.view.BookOrHis;
import com.sx.sxmvapp.view.BrowserActivity;
import com.sx.sxmvapp.view.DanMaKuSendDialog;
import com.sx.sxmvapp.view.LoadingDialog;
import com.sx.sxmvapp.view.PicFavorActivity;
import com.sx.sxmvapp.view.X5BrowserActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Every screen opens with its layout; the layouts' android:onClick and the layers reach the code. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static final String PAGE = "file:///android_asset/err.html";

    @Before
    public void started() {
        AppStatusManager.getInstance().setAppStatus(1);
    }

    @After
    public void reset() {
        Params.isNight = false;
        Params.isTBS = false;
        Params.TBSISLOAD = false;
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> c, String... extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int i = 0; i < extras.length; i += 2) it.putExtra(extras[i], extras[i + 1]);
        ActivityController<T> ctl = Robolectric.buildActivity(c, it).setup();
        idle();
        return ctl;
    }

    private static <T extends Activity> T open(Class<T> c, String... extras) {
        return build(c, extras).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The screen the latest start opened (permission requests are starts too). */
    private static String next(Activity a) {
        String name = null;
        for (Intent it; (it = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (it.getComponent() != null) name = it.getComponent().getClassName();
        }
        return name;
    }

    @Test
    public void everyScreenOpensInNightMode() throws Exception {
        Params.isNight = true;
        // the splash writes user row 1, which the user centre and the favourites read
        open(SplashActivity.class);
        MainActivity main = open(MainActivity.class);
        open(UserCentActivity.class);
        open(SearchMovieActivity.class);
        open(LiveActivity.class);
        open(PicassoActivity.class);
        open(PicPageActivity.class, "FILEPATH", "/nowhere/a.jpg#/nowhere/b.jpg");
        TextView num = open(LocalPicPage.class, "FILEPATH", "/nowhere/a.jpg").findViewById(R.id.tv_picNum);
        assertEquals("1/1", num.getText().toString());
        open(PicFavorActivity.class);
        BrowserActivity.init(main, PAGE);
        open(BrowserActivity.class);
        X5BrowserActivity.init(main, PAGE);
        open(X5BrowserActivity.class);

        ActivityController<BookOrHis> books = build(BookOrHis.class);
        BookFragment.getInstance().longclicked(1);
        assertNotNull(decor(books.get()).findViewById(R.id.tv_deall));
        // the tab pages are shared singletons: let them go with this screen
        books.pause().stop().destroy();

        Dialog loading = LoadingDialog.createLoadingDialog(main, "稍等");
        loading.show();
        assertEquals("稍等", ((TextView) loading.findViewById(R.id.loading_text_tv)).getText().toString());
        LayoutInflater inf = LayoutInflater.from(main);
        for (int layout : new int[]{R.layout.item_pic, R.layout.item_share_layout, R.layout.gbook_layout}) {
            assertNotNull(inf.inflate(layout, null));
        }
        // the error page and the X5 install page the browsers load
        for (String page : new String[]{"err.html", "x5.html"}) {
            main.getAssets().open(page).close();
        }
    }

    @Test
    public void layoutClicksReachTheScreens() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.dh_usercent).performClick();
        assertEquals(UserCentActivity.class.getName(), next(main));
        main.findViewById(R.id.dh_serch).performClick();
        assertEquals(SearchMovieActivity.class.getName(), next(main));
        main.findViewById(R.id.dh_more).performClick();
        decor(main).findViewById(R.id.tv_more_tv).performClick();
        assertEquals(LiveActivity.class.getName(), next(main));
        main.start();
        assertTrue(decor(main).findViewById(R.id.down_pross) instanceof NumberProgressBar);

        UserCentActivity user = open(UserCentActivity.class);
        // X5 not loaded: the X5 line opens the install page (MyApp's X5 init may have set the flag)
        Params.isTBS = true;
        Params.TBSISLOAD = false;
        user.findViewById(R.id.go_setuptbs).performClick();
        assertEquals(X5BrowserActivity.class.getName(), next(user));
        X5BrowserActivity web = open(X5BrowserActivity.class);
        web.findViewById(R.id.btn_menu).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_quanping));

        PicassoActivity pics = open(PicassoActivity.class);
        pics.findViewById(R.id.im_jumppg).performClick();
        assertNotNull(decor(pics).findViewById(R.id.keypage_pic));

        PicPageActivity page = open(PicPageActivity.class, "FILEPATH", "/nowhere/a.jpg");
        page.findViewById(R.id.liuyanA).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DanMaKuSendDialog);
        assertNotNull(d.findViewById(R.id.coment_et));
    }
}
