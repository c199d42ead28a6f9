/*
 * Checks what happens when Android starts the app. The application object must be
 * FriskyApplication, and the manifest's launcher activity must be Dashboard. That Dashboard, built
 * with the launcher intent, shows four pager pages and, without a stored login, at once starts
 * LoginActivity.
 */
package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;

import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The application and the manifest's launcher activity start as Android starts them. */
public class AppStartTest extends ServerTest {

    @Test
    public void launcherDashboardShowsFourPagesAndAsksForLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FriskyApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first activity that resolves the launcher intent, as Android would pick it.
        assertEquals(Dashboard.class.getName(), launchers.get(0).activityInfo.name);

        // The try-with-resources closes the controller, tearing the dashboard down at the end.
        try (ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class, launch).setup()) {
            ViewPager pager = c.get().findViewById(R.id.vpPager);
            assertEquals(4, pager.getAdapter().getCount());
            // The login screen must be the first intent the dashboard started, because only one
            // intent is read.
            Intent started = shadowOf(c.get()).getNextStartedActivity();
            assertNotNull(started);
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
