package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.server.FriskyServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Base of the tests that run the app against the server stand-in: one server per test class on a free
 * 127.0.0.1 port, with the app's frisky.api setting pointed at it, and 1 GB of free storage.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static FriskyServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the system pick a free port, so test classes never clash over a fixed one;
        // apiUrl() then carries the chosen port.
        server = FriskyServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // Reset before every test, because a test may point frisky.api elsewhere, as StoreTest
        // does with a closed port.
        System.setProperty("frisky.api", server.apiUrl());
        // 262144 blocks of Robolectric's 4096-byte block make the 1 GB, with all of it free and
        // available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
    }

    /** POSTs the form to the server stand-in, as another client would, and returns its answer. */
    protected static String post(String path, String form) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(server.apiUrl() + path).post(
                RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), form)).build()).execute().body().string();
    }

    /** Runs the main looper until the condition holds; answers arrive from OkHttp's threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after a failed look, so a condition that holds when the
            // wait ends still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                // idle() runs only what is already queued, so the sleep gives OkHttp's threads
                // time to post their answers to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Logs in through LoginActivity, as a user does. */
    protected static void logIn(String email, String password) {
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            c.get().emailEditText.setText(email);
            c.get().passwordEditText.setText(password);
            c.get().findViewById(R.id.log_in_btn).performClick();
            // The wait stays inside the try because closing the controller destroys the activity
            // before its answer arrives.
            waitFor("login", () -> UserSessionManager.getInstance().isUserAlreadyLoggedIn(RuntimeEnvironment.getApplication()));
        }
    }
}
