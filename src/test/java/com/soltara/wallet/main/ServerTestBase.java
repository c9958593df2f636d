/*
 * Runs app screens under Robolectric against a StubServer that each test gets anew. Before each
 * test the server is started and HttpUtils.BASE_URL is pointed at it. The static App.token and
 * MainActivity.mCheckVersionBean are also reset, so nothing carries over from an earlier test
 * through them. The view helpers idle the main looper once for work posted at once, while waitFor
 * keeps idling it for replies from the server's threads. call and signIn reach the server over
 * HTTP without a screen.
 */
package com.soltara.wallet.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltara.wallet.main.network.HttpUtils;
import com.soltara.wallet.main.network.dataBean.CheckVersionBean;
import com.soltara.wallet.main.ui.activity.MainActivity;
import com.soltara.wallet.main.utils.SPUtil;
import com.soltara.wallet.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server on a free port for each test, points the app at it, and helps drive
 * screens while the main looper waits for its answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * StubServer keeps this object and reads its fields on every request, so a test may change
     * one, such as rate, after the server has started and the next request sees it.
     */
    protected final StubServer.Settings settings = new StubServer.Settings();
    protected StubServer server;

    @Before
    public void startServer() {
        server = new StubServer(settings);
        // Port 0 lets the system pick a free port; url() reads the port actually bound.
        server.start(0);
        HttpUtils.BASE_URL = server.url();
        // Cleared so the app starts signed out unless the test calls signIn.
        App.token = null;
        MainActivity.mCheckVersionBean = new CheckVersionBean();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, letting time pass, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds, each moving the looper clock on 100 ms and then sleeping 20 ms of
        // real time so server threads can answer. That is 30 s of looper time before it fails, and
        // the condition is first checked after one round.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume to visible; idle then runs
        // what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static void type(Activity activity, int viewId, String text) {
        ((TextView) activity.findViewById(viewId)).setText(text);
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** Clears the last toast, then clicks. */
    protected static void click(Activity activity, int viewId) {
        // Resetting first keeps toast() null until this click or later work shows one, which
        // waitFor(() -> toast() != null) relies on.
        ShadowToast.reset();
        activity.findViewById(viewId).performClick();
        // Only work already posted runs here; a server reply comes later and needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    protected static Intent next(Activity activity) {
        // Robolectric removes the intent it returns, so a second call gives the next one or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertOpens(Class<?> screen, Intent intent) {
        // A null intent fails with this message rather than a NullPointerException.
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
            fail(screen.getSimpleName() + " was not opened: " + intent);
        }
    }

    /** Sends a JSON call to the server as the given token (or none) and returns its answer. */
    protected JsonObject call(String method, String path, String token, String json) {
        try {
            // getInputStream throws for an HTTP status of 400 or more, which becomes an
            // AssertionError. StubServer sends its 400 and 403 errors with HTTP 200, so those come
            // back as JSON carrying the error code.
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (json != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an account on the server and signs the app in with it, as login does. */
    protected String signIn(String email, String password) {
        // Registration checks the code stored for this email, so it must be sent first; lastCode
        // reads it straight from the server.
        call("POST", "/public/verification-code/send", null, "{\"email\":\"" + email + "\",\"code_type\":\"register\"}");
        String token = call("POST", "/public/register-with-verification", null, "{\"email\":\"" + email
                + "\",\"verification_code\":\"" + server.lastCode(email, "register") + "\",\"password\":\"" + password + "\"}")
                .getAsJsonObject("data").get("token").getAsString();
        // The same keys and static field the login screen is expected to fill.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).putString("token", token);
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).putString("email", email);
        App.token = token;
        return token;
    }
}
