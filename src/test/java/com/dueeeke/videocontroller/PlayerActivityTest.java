/*
 * Robolectric tests drive PlayerActivity through its intents and buttons and read the VideoView's
 * private fields by reflection. start builds the activity with the given extras and drains the
 * main looper. click and pick drain it again after each action, so the UI work has landed before
 * each assert. Media info is registered before every test so the shadow player can prepare both
 * URLs. The static Wi-Fi flag is reset afterwards because it outlives the activity.
 */
package com.dueeeke.videocontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.sx.comon.util.Params;
import com.sx.comon.util.SharePreferencesUtil;
import com.yanbo.lib_screen.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String U1 = "http://127.0.0.1:8631/files/a.mp4";
    private static final String U2 = "http://127.0.0.1:8631/files/b.mp4";
    private PlayerActivity activity;

    @Before
    public void media() {
        for (String u : new String[]{U1, U2}) {
            // The shadow player gets media data for this source: 60000 ms long, prepared with no
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void wifiOff() {
        Params.isWifi = false;
    }

    private void start(int decoder, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        // Extras come as key, value pairs.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Decoder 0 leaves KEY_PLAY out of the intent, so the activity falls back to the stored
        // preference, which the first test relies on.
        if (decoder > 0) intent.putExtra("KEY_PLAY", decoder);
        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VideoView video() {
        return ReflectionHelpers.getField(activity, "mVideoView");
    }

    private String url() {
        return ReflectionHelpers.getField(video(), "mUrl");
    }

    private String shownTitle() {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int item) {
        // Acts on the newest alert dialog, so call it right after the click that opens one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastDownload() {
        Intent found = null;
        for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            // Keeps the last matching broadcast, or null when none was sent.
            if ("com.down.sxmvapp".equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void singleUrlPlaysWithEachDecoderAndCasts() {
        // the user centre's choice: 0 EXO, 1 System, 2 Ijk; 3 only from a retry
        String[] factories = {"ExoMediaPlayerFactory", "AndroidMediaPlayerFactory", "IjkPlayerFactory", "ExoMediaPlayerFactory"};
        for (int decoder = 0; decoder <= 3; decoder++) {
            SharePreferencesUtil.setIntSharePreferences(RuntimeEnvironment.getApplication(), "KEY_PLAY", decoder);
            start(0, "bfdz", U1, "title", "Film");
            assertEquals(U1, url());
            assertEquals("Film", shownTitle());
            Object factory = ReflectionHelpers.getField(video(), "mPlayerFactory");
            assertEquals(factories[decoder], factory.getClass().getSimpleName());
            assertTrue(video().isFullScreen());
            // Playback is asserted only for the System and Ijk decoders; decoder % 3 == 0 exempts
            // 0 and 3.
            assertTrue(decoder % 3 == 0 || video().isPlaying());
        }
        // no Wi-Fi: no DLNA, only the hint toast
        click(R.id.player_airplay);
        assertEquals("如果投屏失败,请用首页的投屏助手投屏", ShadowToast.getTextOfLatestToast());
        Params.isWifi = true;
        // With Wi-Fi on, the airplay button opens a dialog whose first item sends this URL and
        // title to the first DLNA device.
        start(1, "bfdz", U1, "title", "Film");
        click(R.id.player_airplay);
        pick(0);
        assertEquals(U1, DeviceManager.getInstance().getDevices().get(0).getPlayUrl());
        assertEquals("Film", DeviceManager.getInstance().getDevices().get(0).getPlayTitle());
    }

    @Test
    public void episodeListNextPickAndDownload() {
        // Entries are split on "##", and each one into a name and a URL on "$". The shown title is
        // the title plus the name, so E1 gives "ShowE1".
        start(1, "bfdzarray", "E1$" + U1 + "##E2$" + U2, "title", "Show");
        assertEquals(U1, url());
        assertEquals("ShowE1", shownTitle());
        // Leaves E1 at 30 s so the later pick back to E1 can show the position was kept.
        video().seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        video().getCurrentPosition(); // as the progress bar polls it
        click(R.id.player_next);
        assertEquals(U2, url());
        assertEquals("ShowE2", shownTitle());
        click(R.id.player_next); // last episode: stays
        assertEquals(U2, url());
        click(R.id.player_down);
        Intent down = lastDownload();
        assertEquals(U2, down.getStringExtra("movieurl"));
        assertEquals("ShowE2", down.getStringExtra("MVTITLE"));
        click(R.id.player_xuanji);
        pick(0);
        assertEquals(U1, url());
        assertEquals("ShowE1", shownTitle());
        assertEquals(30000, video().getCurrentPosition()); // resumed where E1 was left
        click(R.id.player_down);
        assertEquals(U1, lastDownload().getStringExtra("movieurl"));
        start(1, "bfdzarray", "", "title", "Show"); // its only entry is empty: nothing to play
        assertNull(url());
    }

    @Test
    public void speedAndScaleMenusActOnTheVideo() {
        start(1, "bfdz", U1, "title", "Film");
        click(R.id.player_speed);
        // Item 3 of the speed menu is shown as 2.0x.
        pick(3);
        assertEquals("2.0x", ((TextView) activity.findViewById(R.id.player_speed)).getText().toString());
        click(R.id.player_scale);
        click(R.id.tianchong);
        // The fill option sets scale type 3, and only its label takes the selected color.
        assertEquals(3, (int) ReflectionHelpers.getField(video(), "mCurrentScreenScaleType"));
        int selected = activity.getResources().getColor(R.color.text_selected);
        assertEquals(selected, ((TextView) activity.findViewById(R.id.tianchong)).getCurrentTextColor());
        assertTrue(selected != ((TextView) activity.findViewById(R.id.moren)).getCurrentTextColor());
    }

    @Test
    public void retryRelaunchesWithTheNextDecoder() {
        // Each pair is the decoder in the intent and the decoder the retry asks for: 2 goes to 3,
        // 3 to 1 and 1 to 2, so retries cycle through all three.
        int[][] steps = {{2, 3}, {3, 1}, {1, 2}};
        for (int[] step : steps) {
            start(step[0], "bfdz", U1, "title", "Film");
            click(R.id.player_retry);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(step[1], next.getIntExtra("KEY_PLAY", -1));
            assertEquals(U1, next.getStringExtra("bfdz"));
            // The old screen finishes and does not stay under the relaunched one.
            assertTrue(activity.isFinishing());
        }
    }
}
