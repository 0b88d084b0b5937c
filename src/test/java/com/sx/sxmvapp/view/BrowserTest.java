/*
 * Exercises BrowserActivity and X5BrowserActivity by calling their WebViewClient, WebChromeClient
 * and DownloadListener the way the engine would. start() runs a StubServer, stores a user with id
 * 1 and reports a connected Wi‑Fi network. stop() stops the server and resets the static Params
 * flags the tests change. open() launches a browser through its static init, menu() clicks a
 * browser menu item and returns what it started, and load() fakes a page load; BookOrHisTest
 * reuses these helpers. Results are read from DAOs, started intents, dialogs, toasts and the cast
 * DeviceManager.
 */
package com.sx.sxmvapp.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.sx.comon.util.Params;
import com.sx.downlib.db.DowningTaskDao;
import com.sx.downlib.db.FavorDao;
import com.sx.downlib.db.HistoryDao;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.domain.MuserInfo;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.R;
import com.yanbo.lib_screen.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/** Both browsers, driven as their engine would call them (Robolectric's WebView loads nothing). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class BrowserTest {
    private StubServer server;
    private String page, video;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0);
        page = server.getBaseUrl() + "site/play/1.html";
        video = server.getBaseUrl() + "hls/master.m3u8";
        MuserInfo user = new MuserInfo();
        // Id 1 matters because the night-mode check reads MuserDao.query(1).
        user.setId(1);
        MuserDao.getInstance(RuntimeEnvironment.getApplication()).add(user);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Any code asking ConnectivityManager sees an active, connected Wi‑Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stop() {
        server.stop();
        // The chained assignment sets all four static flags to false.
        Params.isNight = Params.iswuhen = Params.isTBS = Params.isWifi = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> c, String url) {
        // A plain Activity acts as the caller; init starts the browser from it, and the browser is
        // then built from that captured intent so its extras carry the URL.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (c == BrowserActivity.class) BrowserActivity.init(from, url);
        else X5BrowserActivity.init(from, url);
        T a = Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    static Intent menu(Activity a, int id) {
        // The menu button opens a dialog whose item with the given id is clicked; the result is
        // null when the item starts no activity.
        a.findViewById(R.id.btn_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** The engine opens a page: history entry, then start and finish callbacks. */
    static void load(WebView wv, String url) {
        // The history entry is pushed first so wv.getUrl() already returns url when the client
        // callbacks run.
        shadowOf(wv).pushEntryToHistory(url);
        shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
    }

    /**
     * main is what onReceivedError uses to tell a failed subresource from a failed page.
     */
    static WebResourceRequest req(String url, boolean main) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return main; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError err() {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
    }

    /**
     * The dialog must be an androidx AlertDialog; its positive button is clicked, then posted work
     * runs.
     */
    private static void yes(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void playPageVideoIsCapturedPlayedDownloadedAndCast() {
        BrowserActivity b = open(BrowserActivity.class, page);
        WebView wv = BrowserActivity.mWebView;
        load(wv, page);
        assertEquals(page, HistoryDao.getInstance(b).queryAll().get(0).getUrl());
        // A video URL passing through shouldInterceptRequest as a subresource is how the page's
        // video is captured for the play, download and cast items below.
        shadowOf(wv).getWebViewClient().shouldInterceptRequest(wv, req(video, false));

        Intent play = menu(b, R.id.btn_quanping);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("bfdz"));
        menu(b, R.id.btn_downurl);
        assertEquals(video, DowningTaskDao.getInstance(b).queryAll().get(0).getTaskUrl());
        menu(b, R.id.btn_toAarrp);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(video, DeviceManager.getInstance().getDevices().get(0).getPlayUrl());

        // Adding a favourite twice toggles it: the second click removes it.
        menu(b, R.id.btn_addfava);
        assertEquals(page, FavorDao.getInstance(b).queryAll().get(0).getUrl());
        menu(b, R.id.btn_addfava);
        assertTrue(FavorDao.getInstance(b).queryAll().isEmpty());
        // Night mode is saved on user 1.
        menu(b, R.id.btn_nigtht);
        assertTrue(MuserDao.getInstance(b).query(1).getIsNight());
        assertEquals(BookOrHis.class.getName(), menu(b, R.id.btn_favaorhis).getComponent().getClassName());
        assertEquals(Intent.ACTION_CHOOSER, menu(b, R.id.btn_share).getAction());
        menu(b, R.id.ic_menu_exit);
        assertTrue(b.isFinishing());
    }

    @Test
    public void incognitoErrorsAndJsLinks() {
        BrowserActivity b = open(BrowserActivity.class, page);
        WebView wv = BrowserActivity.mWebView;
        WebViewClient c = shadowOf(wv).getWebViewClient();
        // Incognito is turned on before the load, so no history row is written.
        menu(b, R.id.btn_wuheng);
        load(wv, page);
        assertTrue(HistoryDao.getInstance(b).queryAll().isEmpty());
        // Nothing was captured, so the play item starts no activity.
        assertEquals(null, menu(b, R.id.btn_quanping)); // no video captured

        // A failed image leaves the page URL in place; a failed main-frame load switches to the
        // bundled err.html asset.
        c.onReceivedError(wv, req(page + ".png", false), err());
        assertEquals(page, wv.getUrl());
        c.onReceivedError(wv, req(page, true), err());
        assertEquals("file:///android_asset/err.html", wv.getUrl());

        assertTrue(c.shouldOverrideUrlLoading(wv, "js://webview?127.0.0.1/m3u8.html?url=v/a.m3u8"));
        assertEquals("https://127.0.0.1/v/a.m3u8", shadowOf(b).getNextStartedActivity().getStringExtra("bfdz"));
    }

    @Test
    public void pageAsksForDownloadsAndFiles() {
        BrowserActivity b = open(BrowserActivity.class, page);
        WebView wv = BrowserActivity.mWebView;
        WebChromeClient cc = shadowOf(wv).getWebChromeClient();
        // An ordinary confirm text returns false, leaving the WebView's own dialog; a video URL as
        // the text gets the app's dialog, and accepting it queues a download.
        assertFalse(cc.onJsConfirm(wv, page, "确定离开本页吗?", new JsResult(r -> { }))); // the WebView's own dialog
        cc.onJsConfirm(wv, page, video, new JsResult(r -> { }));
        yes(ShadowDialog.getLatestDialog());
        assertEquals(video, DowningTaskDao.getInstance(b).queryAll().get(0).getTaskUrl());

        String file = server.getBaseUrl() + "files/sample.mp4";
        // Accepting the download prompt opens the file with an ACTION_VIEW intent instead of
        // queueing a task.
        shadowOf(wv).getDownloadListener().onDownloadStart(file, "", "", "video/mp4", 10);
        yes(ShadowDialog.getLatestDialog());
        Intent view = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());

        // A one-slot array lets the lambda store the chooser's answer.
        Uri[][] got = new Uri[1][];
        cc.onShowFileChooser(wv, (ValueCallback<Uri[]>) v -> got[0] = v, null);
        Uri pic = Uri.parse("content://a/1.png");
        // The chooser started a picker; feeding back a content URI delivers it to the callback as
        // a one-element array.
        shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(pic));
        assertArrayEquals(new Uri[]{pic}, got[0]);
    }

    /**
     * Reaches X5BrowserActivity's private weburlhelper and that object's webView field by
     * reflection, then unwraps the X5 WebView to the system WebView that Robolectric shadows. The
     * field names must match the classes as they stand.
     */
    private static WebView parser(X5BrowserActivity x) throws Exception {
        Field f = X5BrowserActivity.class.getDeclaredField("weburlhelper");
        f.setAccessible(true);
        Object helper = f.get(x);
        Field w = helper.getClass().getDeclaredField("webView");
        w.setAccessible(true);
        return (WebView) ((com.tencent.smtt.sdk.WebView) w.get(helper)).getView();
    }

    @Test
    public void x5FindsThePlayPageVideoThroughWebUrlHelper() throws Exception {
        X5BrowserActivity x = open(X5BrowserActivity.class, page);
        load((WebView) X5BrowserActivity.mWebView.getView(), page);
        assertEquals(page, HistoryDao.getInstance(x).queryAll().get(0).getUrl());
        String found = server.getBaseUrl() + "quan_m3u8.php?id=1";

        // On X5 the play item shows a wait dialog; a capture through the helper's client closes it
        // and starts the player with the found URL.
        menu(x, R.id.btn_quanping);
        Dialog wait = ShadowDialog.getLatestDialog();
        WebView p = parser(x);
        shadowOf(p).getWebViewClient().shouldInterceptRequest(p, req(found, false));
        idle();
        assertFalse(wait.isShowing());
        assertEquals(found, shadowOf(x).getNextStartedActivity().getStringExtra("bfdz"));
        menu(x, R.id.btn_toAarrp);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(found, DeviceManager.getInstance().getDevices().get(0).getPlayUrl());

        menu(x, R.id.btn_downurl);
        // The helper's WebView is fetched again for each request instead of reusing the earlier
        // one.
        p = parser(x);
        shadowOf(p).getWebViewClient().shouldInterceptRequest(p, req(found, false));
        idle();
        assertEquals(found, DowningTaskDao.getInstance(x).queryAll().get(0).getTaskUrl());

        menu(x, R.id.btn_downurl);
        wait = ShadowDialog.getLatestDialog();
        p = parser(x);
        // A main-frame error in the helper closes the wait dialog and shows the toast
        // "获取下载地址失败...".
        shadowOf(p).getWebViewClient().onReceivedError(p, req(page, true), err());
        idle();
        assertFalse(wait.isShowing());
        assertEquals("获取下载地址失败...", ShadowToast.getTextOfLatestToast());
        WebView xv = (WebView) X5BrowserActivity.mWebView.getView();
        assertTrue(shadowOf(xv).getWebViewClient().shouldOverrideUrlLoading(xv, "js://webview?127.0.0.1/a.m3u8"));
        assertEquals("https://127.0.0.1/a.m3u8", shadowOf(x).getNextStartedActivity().getStringExtra("bfdz"));
    }
}
