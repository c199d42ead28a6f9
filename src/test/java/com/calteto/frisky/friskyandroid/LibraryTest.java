/*
 * Tests the item pop-up menu, the My Favorites and Offline Sets lists and the download flow
 * through real activities, using the test server and helpers inherited from ServerTest. Favourite
 * changes are checked both in the local FavsManager database and in the server's list, which
 * serverFavs reads directly over HTTP. Connectivity is faked through ConnectivityManager shadows
 * and free space through ShadowStatFs, and two tests hold the server object's lock to keep a
 * download unanswered while they look at its in-progress state. PopUpMenuActivity takes its item
 * from the application's friskyMusicItemToShare field, which menuFor sets directly and list-row
 * clicks set through the app.
 */
package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.SignUpActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.Fragment2RecentlyAdded;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.FavsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.CellularDataWarningDialogActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.FriskyDownloadManager;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSet;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSetsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.SingleBtnDialogActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.popup_menu.PopUpMenuActivity;
import com.calteto.frisky.friskyandroid.util.others.DatabaseHelper;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The library: item menu, favourites and their sync, offline sets and downloads. */
public class LibraryTest extends ServerTest {
    /**
     * Counts sign-ups; together with nanoTime it keeps each email unique, so server data from
     * earlier tests is never reused.
     */
    private static int accounts;

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up a new account through SignUpActivity; a subscribed one logs in again after the mark. */
    private static String signUp(boolean subscribed) {
        // For example "lib1-<nanoTime>@example.com" for the first call.
        String email = "lib" + (++accounts) + "-" + System.nanoTime() + "@example.com";
        // try-with-resources closes the sign-up screen once the session exists.
        try (ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup()) {
            c.get().emailEditText.setText(email);
            c.get().passwordEditText.setText("secret9");
            c.get().findViewById(R.id.sign_up_btn).performClick();
            waitFor("sign-up", () -> UserSessionManager.getInstance().isUserAlreadyLoggedIn(app()));
        }
        if (subscribed) {
            // The mark is made on the server after sign-up, so a fresh log-in is needed for the
            // session to report the subscription.
            server.markSubscribed(email);
            logIn(email, "secret9");
            assertTrue(UserSessionManager.getInstance().isSubscribedUser(app()));
        }
        // Drains every start the sign-up caused, so later checks only see starts from the test's
        // own steps.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drops the screens the sign-up started
        }
        return email;
    }

    /** The server's favourites of the logged-in user, as the API lists them. */
    private static String serverFavs() throws Exception {
        // Bypasses the app and asks the API directly; the tests then look for the quoted episode
        // id in the raw body.
        String url = server.apiUrl() + "users/favorites?token=" + UserSessionManager.getInstance().getToken(app());
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Connects wifi or mobile data (a ConnectivityManager type), or nothing (-1). */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = null;
        // Each type gets its own info, connected only when it matches; the matching one becomes
        // active, so -1 leaves no active network and both types disconnected.
        for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, t, 0, true, t == type);
            shadowOf(cm).setNetworkInfo(t, info);
            active = t == type ? info : active;
        }
        shadowOf(cm).setActiveNetworkInfo(active);
    }

    private static FriskyMusicItem episode(String id) {
        FriskyMusicItem item = new FriskyMusicItem();
        item.episodeID = id;
        item.songTitle = "Set " + id;
        item.artistName = "Artist " + id;
        return item;
    }

    private static ActivityController<PopUpMenuActivity> menuFor(FriskyMusicItem item) {
        ((FriskyApplication) app()).friskyMusicItemToShare = item;
        return Robolectric.buildActivity(PopUpMenuActivity.class).setup();
    }

    /** Taps the "..." of the given Recently Added row and opens the menu it starts. */
    private static ActivityController<PopUpMenuActivity> openMenu(Dashboard d, int row) {
        RecyclerView list = null;
        // Finds the Recently Added fragment's list; if that fragment is missing, list stays null
        // and the wait below fails.
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            list = f instanceof Fragment2RecentlyAdded ? (RecyclerView) f.getView().findViewById(R.id.recycler_view) : list;
        }
        RecyclerView recent = list;
        // Rows load asynchronously, so wait until the wanted position is attached.
        waitFor("recently added", () -> recent.getChildCount() > row);
        recent.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.menu_clickable).performClick();
        return startedMenu(d);
    }

    /** The item menu the dashboard started last. */
    private static ActivityController<PopUpMenuActivity> startedMenu(Dashboard d) {
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(PopUpMenuActivity.class.getName(), started.getComponent().getClassName());
        // The menu is rebuilt from the intent the dashboard really started, so it gets whatever
        // extras that intent carries.
        return Robolectric.buildActivity(PopUpMenuActivity.class, started).setup();
    }

    /** Opens a My Frisky row (My Favs or Offline Sets) and returns its list. */
    private static RecyclerView openMyFriskyRow(Dashboard d, int rowId) {
        d.findViewById(R.id.menu_btn4).performClick();
        d.findViewById(rowId).performClick();
        // The list view only exists once the sub-screen's fragment is in place.
        waitFor("list", () -> d.findViewById(R.id.myfav_recycler_view) != null);
        return d.findViewById(R.id.myfav_recycler_view);
    }

    private static boolean emptyViewShown(Dashboard d) {
        return d.findViewById(R.id.empty_favs_rl).getVisibility() == View.VISIBLE;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** A left swipe on a row, handed to the list's own ItemTouchHelper callback. */
    private static void swipeLeft(RecyclerView list, int row) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, which is how the list's helper is
        // found; its callback is a private field, read through reflection, because a gesture
        // cannot be played here.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(row), ItemTouchHelper.LEFT);
            }
        }
    }

    /** Taps the "..." of the row at position once that row shows the title, and opens the menu it starts. */
    private static ActivityController<PopUpMenuActivity> rowMenu(Dashboard d, RecyclerView list, int position, String title) {
        // Waits for the row to be bound with the title, since after a removal the next item moves
        // into this position only once the adapter updates.
        waitFor(title + " at " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && title.equals(text(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.episode_name))));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.menu).performClick();
        return startedMenu(d);
    }

    /** Answers the open alert dialog after checking its message. */
    private static void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, text(dialog.findViewById(android.R.id.message)));
        // The click is followed by idling the main looper, so work the dialog button posted has
        // run before the caller checks.
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void nextDialog(Activity a, int type) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(SingleBtnDialogActivity.class.getName(), started.getComponent().getClassName());
        // A missing extra reads as 0, which never matches an expected dialog type.
        assertEquals(type, started.getIntExtra("KEY_TO_SHOW_DIALOG", 0));
    }

    @Test
    public void itemMenuSharesAddsAndRemovesFavouriteAndCloses() throws Exception {
        // An account that is not subscribed is enough for favourites.
        signUp(false);
        try (ActivityController<Dashboard> dc = Robolectric.buildActivity(Dashboard.class).setup();
             ActivityController<PopUpMenuActivity> pc = openMenu(dc.get(), 0)) {
            PopUpMenuActivity menu = pc.get();
            FriskyMusicItem item = ((FriskyApplication) app()).friskyMusicItemToShare;
            assertEquals(item.songTitle, text(menu.findViewById(R.id.popup_episode_name)));

            menu.findViewById(R.id.share_rl).performClick();
            // Sharing goes through a chooser, so the real send intent is the one carried in
            // EXTRA_INTENT.
            Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(item.fullUrlForShare, share.getStringExtra(Intent.EXTRA_TEXT));

            // Each tap flips the label and the local record at once; the server follows
            // asynchronously, hence the waits.
            menu.findViewById(R.id.fav_rl).performClick();
            assertEquals("Remove from My Favorites", text(menu.findViewById(R.id.fav_tv)));
            assertTrue(FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(menu, item.episodeID));
            waitFor("server add", () -> call(LibraryTest::serverFavs).contains("\"" + item.episodeID + "\""));

            menu.findViewById(R.id.fav_rl).performClick();
            assertEquals("Add to My Favorites", text(menu.findViewById(R.id.fav_tv)));
            assertFalse(FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(menu, item.episodeID));
            waitFor("server remove", () -> !call(LibraryTest::serverFavs).contains("\"" + item.episodeID + "\""));

            menu.findViewById(R.id.popup_close_tv).performClick();
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void favouritesListShowsEmptyViewAndSwipeAsksBeforeRemoving() throws Exception {
        signUp(false);
        try (ActivityController<Dashboard> dc = Robolectric.buildActivity(Dashboard.class).setup()) {
            Dashboard d = dc.get();
            openMyFriskyRow(d, R.id.row1_myfavs);
            // A new account has no favourites, so the empty view shows first.
            assertTrue(emptyViewShown(d));

            FavsManager.getInstance().addThisEpisodeToUsersFavDatabase(d, episode("e3"));
            FavsManager.getInstance().addThisEpisodeToUsersFavDatabase(d, episode("e4"));
            // Added straight to the database, then the row is opened again so the list reloads
            // with both items.
            RecyclerView list = openMyFriskyRow(d, R.id.row1_myfavs);
            waitFor("two rows", () -> list.getChildCount() == 2);
            assertFalse(emptyViewShown(d));

            // the row's menu: favourites carry no track list, the menu fetches it
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu).performClick();
            FriskyMusicItem e3 = ((FriskyApplication) app()).friskyMusicItemToShare;
            assertEquals("e3", e3.episodeID);
            try (ActivityController<PopUpMenuActivity> pc = Robolectric.buildActivity(PopUpMenuActivity.class,
                    shadowOf(d).getNextStartedActivity()).setup()) {
                assertEquals("Remove from My Favorites", text(pc.get().findViewById(R.id.fav_tv)));
                // The menu fetches the missing track list for the shared item while it is open.
                waitFor("track list", () -> e3.trackList != null && e3.trackList.length > 0);
            }

            // Kept to check that cancelling builds a new adapter, so the swiped row is drawn again
            // instead of staying swiped away.
            RecyclerView.Adapter<?> before = list.getAdapter();
            swipeLeft(list, 0);
            answer("Remove this set from favorites?", DialogInterface.BUTTON_NEGATIVE);
            assertNotSame(before, list.getAdapter()); // rebuilt: the swiped row is drawn again
            assertEquals(2, list.getAdapter().getItemCount());
            assertTrue(FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(d, "e3"));

            swipeLeft(list, 0);
            // Confirming removes the favourite both locally and, after a while, on the server,
            // while e4 stays.
            answer("Remove this set from favorites?", DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(d, "e3"));
            waitFor("server keeps e4 only", () -> {
                String favs = call(LibraryTest::serverFavs);
                return favs.contains("\"e4\"") && !favs.contains("\"e3\"");
            });

            // the row that moved up opens its own menu; removed there, the list shows no row on return
            try (ActivityController<PopUpMenuActivity> pc = rowMenu(d, list, 0, "Set e4")) {
                assertEquals("e4", ((FriskyApplication) app()).friskyMusicItemToShare.episodeID);
                // Removing the last favourite from its menu; the list only shows this after the
                // dashboard resumes.
                pc.get().findViewById(R.id.fav_rl).performClick();
            }
            // Pause and resume reload the list, which now shows the empty view and no rows.
            dc.pause().resume();
            assertTrue(emptyViewShown(d));
            assertEquals(0, list.getChildCount());
        }
    }

    @Test
    public void favouritesSyncFillsTableAndSendsChangesQueuedOffline() throws Exception {
        signUp(false);
        String token = UserSessionManager.getInstance().getToken(app());
        // a favourite made on another device
        post("users/favorites/e5?token=" + token, "");

        // With no network the favourite toggle is queued as one pending request instead of
        // reaching the server.
        network(-1);
        try (ActivityController<PopUpMenuActivity> pc = menuFor(episode("e7"))) {
            pc.get().findViewById(R.id.fav_rl).performClick();
        }
        DatabaseHelper db = new DatabaseHelper(app());
        assertEquals(1, db.getPendingRequestItemsDao().queryForAll().size());
        assertFalse(serverFavs().contains("\"e7\""));

        network(ConnectivityManager.TYPE_WIFI);
        // Starting the dashboard online sends the queued request and pulls server favourites,
        // leaving the queue empty and both e5 and e7 local.
        try (ActivityController<Dashboard> dc = Robolectric.buildActivity(Dashboard.class).setup()) {
            waitFor("synced", () -> call(() -> db.getPendingRequestItemsDao().queryForAll().isEmpty()
                    && FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(app(), "e5")
                    && FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(app(), "e7")));
            assertTrue(serverFavs().contains("\"e7\""));
        }
    }

    @Test
    public void offlineRowGatesAndRefusals() throws Exception {
        FriskyMusicItem e8 = episode("e8");
        try (ActivityController<PopUpMenuActivity> pc = menuFor(e8)) {
            // Logged out, the offline row sends the user to the login screen.
            pc.get().findViewById(R.id.offline_rl).performClick();
            assertEquals(LoginActivity.class.getName(), shadowOf(pc.get()).getNextStartedActivity().getComponent().getClassName());
        }
        logIn("dj@example.com", "secret1");
        try (ActivityController<PopUpMenuActivity> pc = menuFor(e8)) {
            // A logged-in account without a subscription is sent to the subscription screen
            // instead.
            pc.get().findViewById(R.id.offline_rl).performClick();
            assertEquals(SubscriptionActivity.class.getName(), shadowOf(pc.get()).getNextStartedActivity().getComponent().getClassName());
        }
        signUp(true);
        try (ActivityController<PopUpMenuActivity> pc = menuFor(e8)) {
            PopUpMenuActivity menu = pc.get();
            View offline = menu.findViewById(R.id.offline_rl);
            // No network gives dialog type 2.
            network(-1);
            offline.performClick();
            nextDialog(menu, 2);

            // On mobile data a warning comes first; cancelling it saves nothing.
            network(ConnectivityManager.TYPE_MOBILE);
            offline.performClick();
            Intent warning = shadowOf(menu).getNextStartedActivity();
            assertEquals(CellularDataWarningDialogActivity.class.getName(), warning.getComponent().getClassName());
            shadowOf(menu).receiveResult(warning, Activity.RESULT_CANCELED, null);
            assertFalse(OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(menu, "e8"));

            // Less free space than for the download below: accepting the warning now ends in
            // dialog type 3 and nothing is saved.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 25600, 25600, 25600);
            offline.performClick();
            shadowOf(menu).receiveResult(shadowOf(menu).getNextStartedActivity(), Activity.RESULT_OK, null);
            nextDialog(menu, 3);
            assertFalse(OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(menu, "e8"));

            // download allowed on mobile data from now on: no warning, the download starts
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
            // While the test holds the lock the download cannot finish, so the in-progress label
            // and the refusal of a second download can be checked.
            synchronized (server) { // the server's lock holds back the download-URL answer
                offline.performClick();
                // After the earlier accepted warning, no warning or dialog is started this time.
                assertNull(shadowOf(menu).getNextStartedActivity());
                assertEquals("Downloading...", text(menu.findViewById(R.id.offeline_tv)));
                try (ActivityController<PopUpMenuActivity> other = menuFor(episode("e9"))) {
                    other.get().findViewById(R.id.offline_rl).performClick();
                    answer("Another set download already in progress. Please try later.", DialogInterface.BUTTON_POSITIVE);
                    assertFalse(OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(menu, "e9"));
                }
            }
            // Once the lock is released the download completes and the file is named after the
            // episode id with .wav.
            waitFor("download done", () -> !FriskyDownloadManager.getInstance().checkIfAnyEpisodesIsDownloadingnow());
            assertTrue(new File(menu.getFilesDir(), "e8.wav").exists());
        }
    }

    @Test
    public void offlineDownloadIsListedThenDeletedFromListAndPopup() throws Exception {
        signUp(true);
        network(ConnectivityManager.TYPE_WIFI);
        // a set whose download was abandoned: cleaned when the dashboard resumes
        new DatabaseHelper(app()).getOfflineSetDao().create(new OfflineSet(episode("e2")));
        OfflineSet saved = new OfflineSet(episode("e1"));
        // Unlike e2, e1 has a saved file name, so it stays in the list when the dashboard resumes
        // while e2 is removed.
        saved.fileNameSaved = "file://e1.wav";
        new DatabaseHelper(app()).getOfflineSetDao().create(saved);
        try (ActivityController<Dashboard> dc = Robolectric.buildActivity(Dashboard.class).setup();
             ActivityController<PopUpMenuActivity> pc = openMenu(dc.get(), 1)) {
            Dashboard d = dc.get();
            PopUpMenuActivity menu = pc.get();
            String id = ((FriskyApplication) app()).friskyMusicItemToShare.episodeID;
            File file = new File(menu.getFilesDir(), id + ".wav");
            assertFalse(OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(d, "e2"));
            View offline = menu.findViewById(R.id.offline_rl);
            assertEquals("Make this set available offline", text(menu.findViewById(R.id.offeline_tv)));

            RecyclerView list;
            // The pending download is listed at row 0 with 0 % next to e1, giving two rows, while
            // the lock holds the answer back.
            synchronized (server) { // the server's lock holds back the download-URL answer
                offline.performClick();
                list = openMyFriskyRow(d, R.id.row2_offline);
                waitFor("row at 0 %", () -> list.getChildCount() == 2);
                assertEquals("0 %", text(list.getChildAt(0).findViewById(R.id.percentage_text)));
            }
            waitFor("saved", () -> "Saved in Offline Sets list".equals(text(menu.findViewById(R.id.offeline_tv))));
            assertTrue(file.exists());
            // The first finished download opens dialog type 1.
            nextDialog(menu, 1);
            waitFor("percentage gone", () -> list.getChildAt(0).findViewById(R.id.percent_container).getVisibility() == View.GONE);

            // Deleting by swipe removes the row, the file and the offline record.
            swipeLeft(list, 0);
            answer("Delete set from list?", DialogInterface.BUTTON_POSITIVE);
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(file.exists());
            assertFalse(OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(d, id));

            // again from the popup: no second download-complete dialog; then removed from the popup
            offline.performClick();
            waitFor("saved again", () -> file.exists() && "Saved in Offline Sets list".equals(text(menu.findViewById(R.id.offeline_tv))));
            // A second download of the same set opens no completion dialog.
            assertNull(shadowOf(menu).getNextStartedActivity());
            // Tapping the row for a saved set asks to delete it, and confirming resets the label.
            offline.performClick();
            answer("Delete set from list?", DialogInterface.BUTTON_POSITIVE);
            assertEquals("Make this set available offline", text(menu.findViewById(R.id.offeline_tv)));
            assertFalse(file.exists());
            assertFalse(OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(d, id));

            // the row that moved up opens its own menu; removed there, the list shows no row on return
            try (ActivityController<PopUpMenuActivity> e1 = rowMenu(d, list, 0, "Set e1")) {
                assertEquals("e1", ((FriskyApplication) app()).friskyMusicItemToShare.episodeID);
                e1.get().findViewById(R.id.offline_rl).performClick();
                answer("Delete set from list?", DialogInterface.BUTTON_POSITIVE);
            }
            // Only after the dashboard resumes does the list show that e1 is gone.
            dc.pause().resume();
            assertTrue(emptyViewShown(d));
            assertEquals(0, list.getChildCount());
        }
    }

    /**
     * Lets lambdas throw checked exceptions; call turns them into an AssertionError so they can be
     * used inside waitFor conditions.
     */
    private interface Check<T> {
        T get() throws Exception;
    }

    private static <T> T call(Check<T> check) {
        try {
            return check.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
