/*
 * Checks the crash screen without a real crash: each test builds CustomErrorActivity from an
 * intent shaped like the one the crash library's handler would start, then presses the screen's
 * buttons. The restart test installs a SecurityManager that turns System.exit into an exception,
 * so the test JVM survives while the activity still records the intent it started. The email test
 * first checks the toast shown when nothing can take the mail, then registers a Gmail compose
 * activity with the shadow package manager and checks the send intent it gets.
 */
package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Button;

import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.util.others.CustomErrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/**
 * The crash screen. CustomActivityOnCrash ends the process (System.exit(10)) after it starts
 * the error screen or the restart, so the screen is built here with the intent its crash handler
 * builds, and the exit is stopped by a guard.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {
    /**
     * A made-up stack trace; the email test expects exactly this string back as the mail body.
     */
    private static final String TRACE = "java.lang.IllegalStateException: boom\n\tat com.calteto.frisky.Some.where(Some.java:1)";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The intent CustomActivityOnCrash's uncaught-exception handler starts, for the installed classes. */
    private Intent crashIntent() {
        // Confirms the library's handler is the default uncaught-exception handler, so the error
        // and restart classes read below are the ones the application configured at start.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("cat.ereza.customactivityoncrash"));
        // The extra keys are the library's own; the restart-class extra is what the restart button
        // reads to decide which activity to start.
        return new Intent(app, CustomActivityOnCrash.getErrorActivityClass())
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_STACK_TRACE", TRACE)
                .putExtra("cat.ereza.customactivityoncrash.EXTRA_RESTART_ACTIVITY_CLASS", CustomActivityOnCrash.getRestartActivityClass());
    }

    @Test
    public void aCrashOpensTheErrorScreenWhoseRestartStartsTheDashboard() {
        assertSame(CustomErrorActivity.class, CustomActivityOnCrash.getErrorActivityClass());
        ActivityController<CustomErrorActivity> c = Robolectric.buildActivity(CustomErrorActivity.class, crashIntent()).setup();
        Button restart = c.get().findViewById(R.id.restart_button);
        assertEquals("Restart App", restart.getText().toString());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so the only thing this manager refuses is
            // leaving the process.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Puts the exit status in the message so the catch can check that the library
                // exits with 10.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            restart.performClick();
            // Reached only if the click returned without trying to end the process.
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 10", e.getMessage());
        } finally {
            // Restores the previous manager even when an assertion fails, so later tests are not
            // blocked from exiting.
            System.setSecurityManager(before);
        }
        // The restart intent was recorded before the exit was attempted, so it can still be read
        // after the exception.
        Intent restarted = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), restarted.getComponent().getClassName());
        // The flags must be exactly these two, so the restart replaces the whole task instead of
        // stacking on it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restarted.getFlags());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void theEmailButtonSendsTheTraceToGmailOrSaysGmailIsMissing() throws Exception {
        CustomErrorActivity screen = Robolectric.buildActivity(CustomErrorActivity.class, crashIntent()).setup().get();
        screen.findViewById(R.id.send_email_button).performClick();
        assertEquals("Gmail Application is not installed on device.", ShadowToast.getTextOfLatestToast());
        // With no Gmail activity available, only the toast appears and no activity is started.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A compose activity that accepts ACTION_SEND for text/html, so the second click finds
        // Gmail and sends the trace through it.
        ComponentName gmail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gmail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/html");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gmail, filter);
        screen.findViewById(R.id.send_email_button).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(gmail, mail.getComponent());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(TRACE, mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
