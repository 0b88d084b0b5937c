/*
 * Opens every activity of the app in night mode and checks that each one builds without throwing.
 * It then inflates three item layouts and opens two asset pages. build puts string extras, given
 * as key-value pairs, into the intent, sets the activity up and drains the main looper before
 * returning the controller. All opens run in a single test and in a fixed order, so screens see
 * the data earlier screens wrote.
 */
package com.sx.sxmvapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;

import com.sx.comon.util.Params;
import com.sx.sxmvapp.live.LiveActivity;
import com.sx.sxmvapp.pic.LocalPicPage;
import com.sx.sxmvapp.pic.PicPageActivity;
import com.sx.sxmvapp.pic.PicassoActivity;
import com.sx.sxmvapp.search.SearchMovieActivity;
import com.sx.sxmvapp.view.BookOrHis;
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
import org.robolectric.android.controller.ActivityController;

/** Every screen opens with its layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The error page asset that both browsers are initialised with before they are opened.
     */
    private static final String PAGE = "file:///android_asset/err.html";

    @Before
    public void started() {
        AppStatusManager.getInstance().setAppStatus(1);
    }

    @After
    public void reset() {
        // isNight is static, so it is reset after the test and other tests run in day mode.
        Params.isNight = false;
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> c, String... extras) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), c);
        // Extras come in key, value pairs. An odd count makes the last key's value read past the
        // array and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) it.putExtra(extras[i], extras[i + 1]);
        ActivityController<T> ctl = Robolectric.buildActivity(c, it).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return ctl;
    }

    private static <T extends Activity> T open(Class<T> c, String... extras) {
        return build(c, extras).get();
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
        // FILEPATH holds '#'-separated paths to files that do not exist, so the viewer has to open
        // even when its pictures cannot be read.
        open(PicPageActivity.class, "FILEPATH", "/nowhere/a.jpg#/nowhere/b.jpg");
        open(LocalPicPage.class, "FILEPATH", "/nowhere/a.jpg");
        open(PicFavorActivity.class);
        // init is called on the class with a context and a URL, before that browser screen is
        // built.
        BrowserActivity.init(main, PAGE);
        open(BrowserActivity.class);
        X5BrowserActivity.init(main, PAGE);
        open(X5BrowserActivity.class);

        // the tab pages are shared singletons: let them go with this screen
        build(BookOrHis.class).pause().stop().destroy();
        LayoutInflater inf = LayoutInflater.from(main);
        for (int layout : new int[]{R.layout.item_pic, R.layout.item_share_layout, R.layout.gbook_layout}) {
            assertNotNull(inf.inflate(layout, null));
        }
        // the error page and the X5 install page the browsers load
        for (String page : new String[]{"err.html", "x5.html"}) {
            // open throws when an asset is missing, which fails the test; the stream is closed
            // straight away.
            main.getAssets().open(page).close();
        }
    }
}
