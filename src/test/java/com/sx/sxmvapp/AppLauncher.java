/*
 * Starts the app the way a launcher would, inside Robolectric, against a local StubServer, and
 * prints what a user would see. Arguments come from the sxmv.args system property, and the server
 * address is handed to Params before the launch activity is built. The splash is then pumped until
 * it starts the next activity, and that intent builds a visible MainActivity whose shown texts are
 * printed. With the native graphics mode a PNG of the main screen is also written, and the server
 * is stopped last.
 */
package com.sx.sxmvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sx.comon.util.Params;
import com.sx.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/** The README's start command (build/start.sh): the app as a user starts it, under Robolectric. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // An unset property yields a single empty token, so the loop below finds no flags and the
        // defaults stay.
        String[] args = System.getProperty("sxmv.args", "").trim().split("\\s+");
        int port = 8631, version = 0;
        // The loop stops one short of the end so every flag has a value. For example, "--port 9000
        // --version 3" sets port 9000 and version 3, while a trailing "--port" is ignored. A
        // non-number throws NumberFormatException.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--version")) version = Integer.parseInt(args[i + 1]);
        }
        StubServer server = StubServer.start(port);
        // Version 0 leaves the server's own version untouched; AppTest uses setVersion to make the
        // app offer an update.
        if (version > 0) server.setVersion(version);
        Params.setServer(server.getBaseUrl());
        System.out.println("stand-in server: " + server.getBaseUrl());

        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent of the manifest, not from a fixed class,
        // so whichever activity is declared as the launcher is the one started.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = null;
        // Polls at most 300 rounds. Each round sleeps 20 ms of real time for background threads
        // and advances the looper clock 100 ms, so up to 30 s of simulated time pass. If nothing
        // is started, next is still null after the loop.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("splash: " + ((TextView) splash.findViewById(R.id.tv_xlmsg)).getText());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // Two simulated seconds let delayed posts from MainActivity's startup run before anything
        // is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("screen: " + main.getClass().getSimpleName());
        printTexts(main.getWindow().getDecorView(), "  ");
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View root = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/main-screen.png");
        }
        server.stop();
    }

    private static void printTexts(View view, String indent) {
        // A hidden view skips its whole subtree, so texts inside invisible or gone containers are
        // never printed. Visible texts are printed depth first with newlines shown as " / ", and
        // the indent stays the same at every depth.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
