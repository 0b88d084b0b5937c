package com.sx.comon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sx.downlib.db.MuserDao;
import com.sx.downlib.utils.SharedPreferencesUtil;
import com.sx.stubserver.StubServer;
import com.sx.sxmvapp.MainActivity;
import com.sx.sxmvapp.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String server = Params.SERVER;

    @After
    public void restoreServer() {
        Params.setServer(server);
    }

    private Intent splashToMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        throw new AssertionError("splash never opened the main screen");
    }

    @Test
    public void splashUsesBuiltInConfigWhenServerIsDown() throws Exception {
        Params.setServer("http://127.0.0.1:1/");
        assertThrows(RuntimeException.class, () -> new OkhttpGetUtil().Okget(Params.appurlArr[0]));

        Intent next = splashToMain();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.movies.example", SharedPreferencesUtil.getData("movieurl", ""));
        assertEquals(false, SharedPreferencesUtil.getData("isqz", true));
        assertTrue(MuserDao.getInstance(app).query(1).getIstbs());
    }

    @Test
    public void splashSavesServerConfig() throws Exception {
        StubServer stub = StubServer.start(0);
        try {
            Params.setServer(stub.getBaseUrl());
            splashToMain();
            assertEquals(stub.getBaseUrl() + "site/movie/", SharedPreferencesUtil.getData("movieurl", ""));
            assertEquals(401, SharedPreferencesUtil.getData("code", 123));
            assertEquals("4.0.1", SharedPreferencesUtil.getData("apkname", "未知"));
        } finally {
            stub.stop();
        }
    }

    @Test
    public void networkStateRecordsWifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetUtil.getNetWorkState(app));
        assertTrue(Params.isWifi);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtil.isNetworkAvailable(app));
        assertFalse(Params.isWifi);
    }

    @Test
    public void toastFromBackgroundThreadShows() throws Exception {
        Thread worker = new Thread(() -> ToastUtil.show(app, "搜索线路初始化失败..."));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("搜索线路初始化失败...", ShadowToast.getTextOfLatestToast());
    }
}
