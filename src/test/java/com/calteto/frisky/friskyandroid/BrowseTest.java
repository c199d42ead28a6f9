/*
 * Drives the Dashboard's tabs through the RecyclerView each tab's fragment holds, found by
 * fragment class through grid. row scrolls a position into view and waits until it is bound, and
 * text reads a view's text within that row. Tests change what the server serves with setNowPlaying
 * and addEpisode and wait for the change to reach the grid, the mini player or the lists. The live
 * push test restores the on-air state in a finally block. Every test builds its dashboard through
 * dashboard(), so closeDashboard can close it after each test.
 */
package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.pack2_dash.BadradioChennelDialog;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.Fragment1Radio;
import com.calteto.frisky.friskyandroid.pack2_dash.Fragment2RecentlyAdded;
import com.calteto.frisky.friskyandroid.pack2_dash.Fragment3TrendingMixes;
import com.calteto.frisky.friskyandroid.pack2_dash.FragmentBase;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.MusicItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Browsing: the radio grid and its live updates, the paged tabs, search and search history. */
public class BrowseTest extends ServerTest {

    /**
     * Set by dashboard(); closeDashboard needs it, so each test has to build its dashboard through
     * that method.
     */
    private ActivityController<Dashboard> controller;

    private Dashboard dashboard() {
        controller = Robolectric.buildActivity(Dashboard.class).setup();
        return controller.get();
    }

    @After
    public void closeDashboard() {
        controller.close();
    }

    /**
     * Only fragments attached to the dashboard's support fragment manager are searched; if the
     * page's fragment is not there, AssertionError names the class.
     */
    private static RecyclerView grid(Dashboard d, Class<? extends FragmentBase> page) {
        for (Fragment f : d.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return ((FragmentBase) f).recyclerView;
            }
        }
        throw new AssertionError(page + " missing");
    }

    /** The row at position, scrolled to and laid out. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds only rows near the visible area, so each try scrolls to the
        // position and runs the looper for 20 ms until a view holder exists.
        waitFor("row " + position, () -> {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    private static int count(RecyclerView list) {
        // -1 before an adapter is set, so checks such as count(radio) == 3 stay false until the
        // list has data.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void radioGridShowsTheChannelsAndAnEmptyChannelOpensTheBadChannelDialog() {
        Dashboard d = dashboard();
        RecyclerView radio = grid(d, Fragment1Radio.class);
        // Three channels laid out in two columns.
        waitFor("grid", () -> count(radio) == 3);
        assertEquals(2, ((GridLayoutManager) radio.getLayoutManager()).getSpanCount());
        // The deep channel has nothing on air, so its episode, artist and date are empty, and its
        // artwork is the not-available drawable.
        String[][] rows = {{"frisky", "Frisky Sessions", "Rafi Onde", "27 May 2019"},
                {"chill", "Cloud Walk", "Nils Harrow", "21 May 2019"}, {"deep", "", "", ""}};
        int[] ids = {R.id.channel_name, R.id.episode_name, R.id.artist_name, R.id.date};
        for (int r = 0; r < 3; r++) {
            for (int i = 0; i < 4; i++) {
                assertEquals(rows[r][i], text(radio, r, ids[i]));
            }
        }
        ImageView deepArt = row(radio, 2).findViewById(R.id.img_android);
        assertEquals(R.drawable.bg_deep_artwork_notavailable, shadowOf(deepArt.getDrawable()).getCreatedFromResId());
        // A click on an empty channel's artwork opens BadradioChennelDialog instead of playing.
        deepArt.performClick();
        assertEquals(BadradioChennelDialog.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void livePushesReachTheMiniPlayerOfThePlayingChannelAndTheGrid() {
        // The finally block puts back what is on air: frisky on e26, and nothing on deep, as the
        // grid test expects.
        try {
            Dashboard d = dashboard();
            RecyclerView radio = grid(d, Fragment1Radio.class);
            waitFor("grid and stations", () -> count(radio) == 3 && d.radioStations != null);
            // The artwork click plays the frisky channel, which brings up the mini player with its
            // episode.
            row(radio, 0).findViewById(R.id.img_android).performClick();
            View player = d.findViewById(R.id.player);
            waitFor("frisky in the mini player", () -> player.getVisibility() == View.VISIBLE
                    && "Frisky Sessions".equals(text(player, R.id.episode_name)));
            server.setNowPlaying("frisky", "e4");
            waitFor("the new frisky episode in the mini player", () -> "Night Moves".equals(text(player, R.id.episode_name))
                    && "Luna Sorell".equals(text(player, R.id.player_artist_name)));
            // A push for another channel changes only its grid row; the frisky row and the mini
            // player keep Night Moves.
            server.setNowPlaying("deep", "e3");
            waitFor("deep in the grid", () -> "Deep Currents".equals(text(radio, 2, R.id.episode_name)));
            assertEquals("Night Moves", text(radio, 0, R.id.episode_name));
            assertEquals("Night Moves", text(player, R.id.episode_name));

            controller.pause(); // the socket stays closed until the dashboard resumes
            server.setNowPlaying("deep", "e6");
            // One second passes while paused, and the deep row must still show the old episode.
            long second = System.currentTimeMillis() + 1000;
            waitFor("a second", () -> System.currentTimeMillis() > second);
            assertEquals("Deep Currents", text(radio, 2, R.id.episode_name));
            controller.resume();
            // After the resume, the grid catches up with what went on air while it was paused.
            waitFor("what is on air after the resume", () -> "Subterranean".equals(text(radio, 2, R.id.episode_name)));
        } finally {
            server.setNowPlaying("frisky", "e26");
            server.setNowPlaying("deep", null);
        }
    }

    @Test
    public void recentlyAddedAndTrendingLoadMorePagesAndTakeNewEpisodesAtTop() {
        Dashboard d = dashboard();
        RecyclerView[] lists = {grid(d, Fragment2RecentlyAdded.class), grid(d, Fragment3TrendingMixes.class)};
        int[] tabs = {R.id.menu_btn2, R.id.menu_btn3};
        // The expected artists of the first and last episode rows differ between the two tabs,
        // because each orders episodes in its own way.
        String[][] firstAndLast = {{"Rafi Onde", "Mara Vell"}, {"Selma Quist", "Rafi Onde"}};
        for (int t = 0; t < 2; t++) {
            RecyclerView list = lists[t];
            d.findViewById(tabs[t]).performClick();
            // The first page has 11 rows.
            waitFor("first page", () -> count(list) == 11);
            assertEquals(firstAndLast[t][0], text(list, 0, R.id.artist_name));
            // Each click on the last row's Load more grows the list, from 11 to 21 and then to 26
            // rows. After the second click, index 25 is an episode row with an artist.
            for (int expected : new int[]{21, 26}) {
                View footer = row(list, count(list) - 1);
                assertEquals("Load more", text(footer, R.id.tv_load_more));
                footer.findViewById(R.id.tv_load_more).performClick();
                waitFor(expected + " rows", () -> count(list) == expected);
            }
            assertEquals(firstAndLast[t][1], text(list, 25, R.id.artist_name));
        }

        server.addEpisode("e27", "deep", "Noor Brandt", "Fresh Cuts", 999);
        // Going to the radio tab and back to each list brings a first page of 11 rows again, now
        // with the added episode on top.
        d.findViewById(R.id.menu_btn1).performClick();
        for (int t = 0; t < 2; t++) {
            RecyclerView list = lists[t];
            d.findViewById(tabs[t]).performClick();
            waitFor("the new episode at the top", () -> count(list) == 11 && "Fresh Cuts".equals(text(list, 0, R.id.episode_name)));
        }
        // one connectivity listener each for the dashboard and its three tabs, however many answers came
        int listeners = 0;
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            // The receivers are counted by their class's package, the rx network library's,
            // however many answers arrived.
            listeners += r.getClass().getName().startsWith("io.andref.rx.network.") ? 1 : 0;
        }
        assertEquals(4, listeners);
    }

    /**
     * The same search_menu view opens search on the dashboard and closes it from inside the search
     * screen. Search counts as open while a fragment sits in search_container.
     */
    private static View openSearch(Dashboard d) {
        d.findViewById(R.id.search_menu).performClick();
        waitFor("search", () -> d.getSupportFragmentManager().findFragmentById(R.id.search_container) != null);
        return d.getSupportFragmentManager().findFragmentById(R.id.search_container).getView();
    }

    private static void closeSearch(Dashboard d, View search) {
        search.findViewById(R.id.search_menu).performClick();
        waitFor("search closed", () -> d.getSupportFragmentManager().findFragmentById(R.id.search_container) == null);
    }

    /**
     * For zero results, this waits for the "No Results" text. Otherwise it waits for a
     * MusicItemAdapter with that many rows, which tells results apart from the history list.
     */
    private static void search(View search, String term, int results) {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(term);
        RecyclerView list = search.findViewById(R.id.search_recycler_view);
        waitFor(term, () -> results == 0 ? "No Results".equals(text(search, R.id.info1))
                : list.getAdapter() instanceof MusicItemAdapter && count(list) == results);
    }

    /** The keyboard's search key, then its answer: the screen's spinner goes. */
    private static void pressSearch(View search, View spinner) {
        ((EditText) search.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("answer", () -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void searchListsMatchesSendsNothingForShortTermsShowsNoResultsAndCloses() {
        Dashboard d = dashboard();
        d.findViewById(R.id.menu_btn2).performClick();
        View v = openSearch(d);
        View progress = v.findViewById(R.id.progressBar);
        // The untouched search screen shows its "Search" prompt.
        assertEquals("Search", text(v, R.id.info1));
        ((EditText) v.findViewById(R.id.search_edittext)).setText(" ki ");
        // " ki " keeps the spinner hidden, so nothing is sent, while "kiko" shows it at once.
        assertEquals(View.GONE, progress.getVisibility());
        ((EditText) v.findViewById(R.id.search_edittext)).setText("kiko");
        assertEquals(View.VISIBLE, progress.getVisibility());
        search(v, "kiko", 2);
        RecyclerView list = v.findViewById(R.id.search_recycler_view);
        assertEquals(View.GONE, v.findViewById(R.id.search_default_rl).getVisibility());
        assertEquals("Kiko Amsel", text(list, 0, R.id.artist_name));
        assertEquals("Deep Currents", text(list, 1, R.id.episode_name));
        search(v, "no such set", 0);
        // With no results, the default layout is shown again.
        assertEquals(View.VISIBLE, v.findViewById(R.id.search_default_rl).getVisibility());
        closeSearch(d, v);
        // Closing search brings back the tab chosen before, so the label reads RECENTLY ADDED.
        assertEquals("RECENTLY ADDED", ((TextView) d.findViewById(R.id.dash_main_label)).getText().toString());
    }

    @Test
    public void searchHistoryKeepsTermsWithResultsOnceReplaysThemAndDeletes() {
        Dashboard d = dashboard();
        View v = openSearch(d);
        View spinner = v.findViewById(R.id.progressBar); // the screen's own: no rows yet
        search(v, "kik", 2); // typed letter by letter: kept only once the search key is pressed
        search(v, "kiko", 2);
        pressSearch(v, spinner);
        // A search with no results is not kept in the history, even after the search key.
        search(v, "no such set", 0);
        pressSearch(v, spinner);
        closeSearch(d, v);
        // Round 0 replays the saved term from the history, and round 1 deletes it.
        for (int round = 0; round < 2; round++) {
            v = openSearch(d);
            RecyclerView list = v.findViewById(R.id.search_recycler_view);
            // Two rows: the "Recent Searches" header and the single kept term, kiko.
            assertEquals(2, count(list));
            assertEquals("Recent Searches", text(list, 0, R.id.search_history_header_tv));
            assertEquals("kiko", text(list, 1, R.id.search_history_tv));
            if (round == 0) {
                // Clicking a history row puts its term back in the field and runs the search
                // again.
                row(list, 1).performClick();
                assertEquals("kiko", text(v, R.id.search_edittext));
                search(v, "kiko", 2);
                closeSearch(d, v);
            } else {
                // The delete control sits on the header row; after it, the prompt returns and the
                // history list goes INVISIBLE.
                row(list, 0).findViewById(R.id.search_history_delete_tv).performClick();
                assertEquals("Search", text(v, R.id.info1));
                assertEquals(View.INVISIBLE, list.getVisibility());
            }
        }
        closeSearch(d, v);
        // Once the history is deleted, a fresh search screen opens on its default layout.
        assertEquals(View.VISIBLE, openSearch(d).findViewById(R.id.search_default_rl).getVisibility());
    }
}
