/*
 * main starts FriskyServer and passes its API URL on through the frisky.api system property. It
 * then runs this class's single test with JUnitCore, prints any failure traces, stops the server
 * and exits with 0 on success or 1 otherwise. run follows the chain of screens. Each activity is
 * built and set up with the intent that started it, settle gives the server's answers time to
 * arrive, and the activity's first started intent becomes the next screen. The chain ends when a
 * screen starts nothing or ten screens have been built, and the last one is printed and drawn.
 */
package com.calteto.frisky.friskyandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteto.frisky.server.FriskyServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;

/**
 * The start command's host (README, "Start"): starts the server stand-in, then runs the app under Robolectric as a phone
 * would: the application, the manifest's launcher activity and each activity the app starts after it. It prints the
 * texts the top screen shows and writes its screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        FriskyServer server = FriskyServer.start(0);
        // Set before runClasses, so the property is in place for the whole run.
        System.setProperty("frisky.api", server.apiUrl());
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        server.stop();
        // The exit code is 1 if any test failed, so a script can tell the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void run() throws Exception {
        // the phone's storage: 1 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        // A launcher intent limited to this app's package; its first match is the activity Android
        // would start.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        Activity top = null;
        // The limit of ten stops the run if screens keep starting one another.
        for (int started = 0; intent != null && started < 10; started++) {
            // An intent that names no component, like the first one, resolves to the launcher
            // activity.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : launcher;
            System.out.println("start " + name);
            top = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            settle();
            // Only the first intent each screen started is followed; any later ones are left in
            // its queue.
            intent = shadowOf(top).getNextStartedActivity();
        }
        System.out.println("top screen: " + top.getClass().getSimpleName());
        printTexts(top.getWindow().getDecorView());
        View decor = top.getWindow().getDecorView();
        // With NATIVE graphics mode, drawing the decor view into this bitmap renders the screen's
        // actual pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    /** Lets the server's answers arrive for a second. */
    private static void settle() throws InterruptedException {
        // 50 rounds of running the main looper with 20 ms sleeps, about one second of waiting in
        // total.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out of the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
