/*
 * Drives the Dashboard activity under Robolectric: start-up fetches, tab switching, the side menu,
 * back navigation, the offline banner and dialog, deep links and one networking-helper edge case.
 * It uses helpers inherited from ServerTest (post, logIn, waitFor) to reach a test server and to
 * poll until asynchronous work shows up. Each dashboard made with dashboard() is kept in a list
 * that closeDashboards closes after every test. started() drains the application's record of
 * started activities, so tests call it once to discard earlier starts before checking which
 * screens a step opened.
 */
package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.pack0_network.network.requests.TrackListDetailsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.FavsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** Dashboard: start, tabs, side menu, offline banner and dialogs, back navigation, deep link. */
public class DashboardTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Simple names of the activities started since the last call, in start order (dialog types appended). */
    private List<String> started() {
        // The shadow hands back the latest start first, so each name is inserted at the front to
        // restore start order; for example, Subscription then Login come back as Login,
        // Subscription and end up as [SubscriptionActivity, LoginActivity].
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A missing dialog extra reads as 0 and adds nothing; a positive one is appended after
            // a space, as in "SingleBtnDialogActivity 3", after the regex strips the package.
            int type = i.getIntExtra("KEY_TO_SHOW_DIALOG", 0);
            names.add(0, i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (type > 0 ? " " + type : ""));
        }
        return names;
    }

    private final List<ActivityController<Dashboard>> built = new ArrayList<>();

    private ActivityController<Dashboard> dashboard(Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned; a
        // null intent is passed as it is.
        built.add(Robolectric.buildActivity(Dashboard.class, intent).setup());
        return built.get(built.size() - 1);
    }

    private ActivityController<Dashboard> dashboard() {
        return dashboard(null);
    }

    @After
    public void closeDashboards() {
        // Closing takes each dashboard through to destroy, so receivers and listeners from one
        // test do not act in the next.
        built.forEach(ActivityController::close);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // Compares icons by the drawable resource id the shadow recorded, not by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startFetchesStationsSyncsFavouritesAndRefreshesOnScreenOn() throws Exception {
        // Prepares a logged-in user who already has episode e3 as a server favourite before the
        // dashboard starts.
        post("users/signup", "username=fav4@example.com&password=secret4");
        logIn("fav4@example.com", "secret4");
        String added = post("users/favorites/e3?confirm=true&token=" + UserSessionManager.getInstance().getToken(app), "");
        assertTrue(added, added.contains("\"success\":true"));
        // Clears starts left over from sign-up and log-in.
        started();
        Dashboard d = dashboard().get();
        for (int id : new int[]{R.id.header, R.id.vpPager, R.id.bottom_menu_bar}) {
            assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, d.findViewById(R.id.player).getVisibility());
        // With the user logged in, the dashboard starts no other screen.
        assertEquals(Arrays.asList(), started());
        waitFor("stations", () -> d.radioStations != null && d.radioStations.size() == 3);
        waitFor("favourites", () -> {
            List<FriskyMusicItem> favs = FavsManager.getInstance().getAllTheUsersFavFromDatabase(app);
            return favs != null && favs.size() == 1 && "e3".equals(favs.get(0).episodeID);
        });
        // Kept to compare by identity: a new list object shows that the screen-on broadcast caused
        // a fresh fetch.
        Object before = d.radioStations;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor("stations fetched again", () -> d.radioStations != before && d.radioStations.size() == 3);
        assertEquals("RADIO", text(d, R.id.dash_main_label));
    }

    @Test
    public void subscriptionExtraAndLowStorageOpenTheirScreens() {
        Intent extra = new Intent(app, Dashboard.class).putExtra("SHOW_SUBSCRIPTION_SCREEN", true);
        dashboard(extra);
        assertEquals(Arrays.asList("SubscriptionActivity", "LoginActivity"), started());
        // Makes the data directory report little free space, which makes the next dashboard open
        // the type 3 dialog before the login screen.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        dashboard();
        assertEquals(Arrays.asList("SingleBtnDialogActivity 3", "LoginActivity"), started());
    }

    @Test
    public void tabsShowTheirPageLabelIconAndLineAndSurviveRecreation() {
        int[] buttons = {R.id.menu_btn1, R.id.menu_btn2, R.id.menu_btn3, R.id.menu_btn4};
        int[] lines = {R.id.line_btn1, R.id.line_btn2, R.id.line_btn3, R.id.line_btn4};
        int[] icons = {R.drawable.menu1_sel, R.drawable.menu2_sel, R.drawable.menu3_sel, R.drawable.menu4_sel};
        String[] labels = {"RADIO", "RECENTLY ADDED", "TRENDING MIXES", "MY FRISKY"};
        Dashboard d = dashboard().get();
        // Visits every tab out of order and ends on tab 2, which the fresh dashboard below must
        // reopen.
        for (int tab : new int[]{1, 3, 0, 2}) {
            d.findViewById(buttons[tab]).performClick();
            assertEquals(tab, ((ViewPager) d.findViewById(R.id.vpPager)).getCurrentItem());
            assertEquals(labels[tab], text(d, R.id.dash_main_label));
            assertEquals(icons[tab], icon(d, buttons[tab]));
            for (int other = 0; other < 4; other++) {
                // Only the chosen tab's underline is visible; the others are INVISIBLE, not GONE.
                assertEquals(other == tab ? View.VISIBLE : View.INVISIBLE, d.findViewById(lines[other]).getVisibility());
            }
        }
        // A second instance starts on the last chosen tab, so the choice is kept outside the
        // activity object.
        d = dashboard().get();
        assertEquals(2, ((ViewPager) d.findViewById(R.id.vpPager)).getCurrentItem());
        assertEquals("TRENDING MIXES", text(d, R.id.dash_main_label));
    }

    @Test
    public void sideMenuGreetsClosesOnBackAndHamburgerPopsMyFavourites() {
        logIn("dj@example.com", "secret1");
        Dashboard d = dashboard().get();
        // The side menu is taken as the parent of the greeting view.
        View menu = (View) d.findViewById(R.id.user_name).getParent();
        d.findViewById(R.id.hamburger_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("Hi, dj @example.com!", text(d, R.id.user_name));
        assertEquals("Version 1.0", text(d, R.id.version_name));
        d.findViewById(R.id.hamburger_menu).performClick();
        // Lets the closing animation finish on the main looper before the visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, menu.getVisibility());
        d.findViewById(R.id.hamburger_menu).performClick();
        // With the menu open, back closes the menu instead of finishing the activity.
        d.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(d.isFinishing());

        d.findViewById(R.id.menu_btn4).performClick();
        // Opening My Favorites from My Frisky turns the hamburger into a back icon; pressing it
        // returns to My Frisky and brings the hamburger icon back.
        d.findViewById(R.id.row1_myfavs).performClick();
        waitFor("my favourites", () -> "MY FAVORITES".equals(text(d, R.id.dash_main_label)));
        assertEquals(R.drawable.ic_back, icon(d, R.id.hamburger_menu));
        d.findViewById(R.id.hamburger_menu).performClick();
        waitFor("my frisky", () -> "MY FRISKY".equals(text(d, R.id.dash_main_label)));
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals(R.drawable.dash_hamburger, icon(d, R.id.hamburger_menu));
    }

    private static boolean searchShown(Dashboard d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.search_container) != null;
    }

    @Test
    public void backPopsSearchAndSubScreensBeforeLeaving() {
        Dashboard d = dashboard().get();
        d.findViewById(R.id.menu_btn2).performClick();
        d.findViewById(R.id.search_menu).performClick();
        waitFor("search", () -> searchShown(d));
        d.onBackPressed();
        waitFor("search closed", () -> !searchShown(d));
        assertEquals("RECENTLY ADDED", text(d, R.id.dash_main_label));

        d.findViewById(R.id.menu_btn4).performClick();
        d.findViewById(R.id.row2_offline).performClick();
        waitFor("offline sets", () -> "OFFLINE SETS".equals(text(d, R.id.dash_main_label)));
        d.onBackPressed();
        waitFor("my frisky", () -> "MY FRISKY".equals(text(d, R.id.dash_main_label)));
        assertFalse(d.isFinishing());
        d.onBackPressed();
        assertTrue(d.isFinishing());
    }

    @Test
    public void offlineShowsBannerOnFirstThreeTabsAndOneNoInternetDialog() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The original network info is kept so the test can go back online at the end.
        NetworkInfo online = cm.getActiveNetworkInfo();
        Dashboard d = dashboard().get();
        View banner = d.findViewById(R.id.no_internet_layout);
        assertEquals(View.GONE, banner.getVisibility());
        // A disconnected wifi network, made active and then announced by broadcast so the
        // dashboard's receiver sees the change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        d.findViewById(R.id.menu_btn4).performClick();
        // The banner shows on the first three tabs only; the fourth tab hides it.
        assertEquals(View.GONE, banner.getVisibility());
        d.findViewById(R.id.menu_btn3).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());

        d.findViewById(R.id.menu_btn4).performClick();
        // Clears earlier starts so the loop sees only no-internet dialogs.
        started();
        Intent dialog = null;
        // Round 0 opens a type 2 dialog, round 1 opens none while that dialog is unanswered, and
        // round 2 opens one again after RESULT_OK was delivered in round 1.
        for (int round = 0; round < 3; round++) {
            d.findViewById(R.id.search_menu).performClick();
            waitFor("search", () -> searchShown(d));
            if (round == 0) {
                // Peek leaves the intent in place, so started() in the same round still counts it.
                dialog = shadowOf(app).peekNextStartedActivity();
            }
            assertEquals(round == 1 ? Arrays.asList() : Arrays.asList("SingleBtnDialogActivity 2"), started());
            if (round == 1) {
                shadowOf(d).receiveResult(dialog, Activity.RESULT_OK, null);
            }
            d.onBackPressed();
            waitFor("search closed", () -> !searchShown(d));
        }

        d.findViewById(R.id.menu_btn1).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("banner gone", () -> banner.getVisibility() == View.GONE);
    }

    @Test
    public void deepLinkPlaysTheEpisodeWhenLoggedInElseAsksForLogin() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://radio.example/episodes/e5"));
        ActivityController<Dashboard> c = dashboard();
        started();
        c.newIntent(link);
        // The static flag is cleared once the link is handled, logged in or not.
        waitFor("episode", () -> !Dashboard.isFromDeeplinking);
        // Logged out, the link only leads to the login screen.
        assertEquals(Arrays.asList("LoginActivity"), started());

        logIn("dj@example.com", "secret1");
        c = dashboard();
        // The query string on the link does not stop the episode from being found and played.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://radio.example/episodes/e5?utm_source=share")));
        View player = c.get().findViewById(R.id.player);
        waitFor("mini player", () -> player.getVisibility() == View.VISIBLE);
        assertEquals("Lounge Notes", ((TextView) player.findViewById(R.id.episode_name)).getText().toString());
        assertEquals("Tobias Wren", ((TextView) player.findViewById(R.id.player_artist_name)).getText().toString());
    }

    @Test
    public void anErrorStatusWithAnErrorBodyIsAnsweredOnce() {
        // Each callback is collected, so a second answer for the same request would show up as a
        // size of 2.
        List<ApiResponse> answers = new ArrayList<>();
        // the server refuses the path of an id with a slash: 404 with a text body
        new NetworkingHelper(new TrackListDetailsRequest(dashboard().get(), "no/such")) {
            @Override
            public void serverResponseFromApi(ApiResponse response) {
                answers.add(response);
            }
        };
        waitFor("answer", () -> !answers.isEmpty());
        // Exactly one answer, and it is marked as failed.
        assertEquals(1, answers.size());
        assertFalse(answers.get(0).isSucess);
    }
}
