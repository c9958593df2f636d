/*
 * Runs the app instead of asserting anything. It starts StubServer, points HttpUtils at it, builds
 * the splash screen and polls for the first activity that screen starts. It then prints that
 * activity's class name, or "nothing" if none was started. The server is stopped in finally,
 * whether or not the launch throws.
 */
package com.soltara.wallet.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.ui.activity.SplashActivity;
import com.soltara.wallet.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: runs the app under Robolectric against the stand-in server on a free local port,
 * launches the splash screen and prints the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer server = new StubServer();
        server.start(0);
        HttpUtils.BASE_URL = server.url();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // Up to 100 rounds, each sleeping 50 ms of real time and then advancing the main
            // looper's clock by 100 ms, which runs any delayed posts due by then. That gives the
            // splash about 5 s of real time and 10 s of looper time.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(splash).getNextStartedActivity();
            }
            System.out.println("The splash opened: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        } finally {
            server.stop();
        }
    }
}
