/*
 * Plays channels and episodes through the app's player against the test server. It checks
 * FriskyApplication.nowPlayingSongDetails, the player's media URL, and the icons on list rows, the
 * mini player, the full-screen player and the notification. Helpers open a Dashboard tab, wait for
 * its list to fill, lay the list out and tap a view inside a row; playing() then advances the main
 * looper in 20 ms steps until the item reports PLAYING. The notification service is driven by
 * hand: deliver feeds it the intents the app started, and press, sessionCommand and mediaKey
 * replay buttons, session callbacks and media keys.
 */
package com.calteto.frisky.friskyandroid.pack0_network.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.ServerTest;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.SignUpActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.DashPagerAdapter;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.FragmentBase;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.FavsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.fullscreenplayer.FullScreenPlayerActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.FriskyDownloadManager;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSet;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSetsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.popup_menu.PopUpMenuActivity;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;

/** Playback: channels, episodes behind the gates, mini and full-screen player, notification service, Cast, recently played. */
@Config(shadows = PlaybackTest.DeviceAudioTrack.class)
public class PlaybackTest extends ServerTest {

    /**
     * The phone's audio output. Robolectric's AudioTrack counts each frame written as played at once, so a
     * tone would end as soon as it is read; a device plays the written frames at the sample rate while playing.
     */
    @Implements(AudioTrack.class)
    public static class DeviceAudioTrack extends ShadowAudioTrack {
        /**
         * The AudioTrack this shadow stands behind, read for its play state and sample rate.
         */
        @RealObject private AudioTrack track;
        /**
         * Milliseconds counted as played since the last flush, added up only while the track is
         * playing.
         */
        private long playedMs;
        /**
         * Uptime of the last poll made while playing, or -1 when the last poll saw the track not
         * playing, so the first poll after a start adds nothing.
         */
        private long polledAt = -1;

        /**
         * Each poll while playing adds the uptime since the previous poll. For example, polls at
         * 1000 and 1020 ms add 20 ms, which at a 44100 Hz rate is 20 * 44100 / 1000 = 882 frames.
         * The result never exceeds the frames Robolectric counts as written.
         */
        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = SystemClock.uptimeMillis();
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                playedMs += polledAt < 0 ? 0 : now - polledAt;
                polledAt = now;
            } else {
                polledAt = -1;
            }
            // Taking the minimum keeps the head from passing frames that were never written, and
            // keeps it from running ahead of the clock.
            return (int) Math.min(super.getPlaybackHeadPosition(), playedMs * track.getSampleRate() / 1000);
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            // A flush empties the track, so the played time starts again from zero along with the
            // written frames.
            playedMs = 0;
        }
    }

    /**
     * The RecyclerView id shared by the channel and episode grids of the Dashboard tabs.
     */
    private static final int GRID = R.id.recycler_view;

    private static FriskyApplication app() {
        return (FriskyApplication) RuntimeEnvironment.getApplication();
    }

    private static AudioStreamingState state() {
        // Null when nothing has been chosen for playback; otherwise the state of the item now
        // playing.
        return app().nowPlayingSongDetails == null ? null : app().nowPlayingSongDetails.episodeStreamingState;
    }

    /** Runs the main looper and the clock, which the player's thread and the audio output follow. */
    private static void playing() {
        // The 15 s limit is wall-clock time, while each turn moves the looper's clock by 20 ms, so
        // the audio track's head keeps advancing.
        long end = System.currentTimeMillis() + 15000;
        while (state() != AudioStreamingState.PLAYING) {
            assertTrue("timed out waiting for playing (" + state() + ")", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static SimpleExoPlayer player() {
        return app().friskyMusicPlayer.player;
    }

    private static String playerUrl() {
        return player().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static ActivityController<Dashboard> dashboard() {
        return Robolectric.buildActivity(Dashboard.class).setup();
    }

    /** The dashboard on a tab whose list has loaded, the screens it started so far taken. */
    private static Dashboard dashboard(ActivityController<Dashboard> c, int tab) {
        // Tab 0 is opened with menu_btn1 and any other tab with menu_btn2, so only tabs 0 and 1
        // load this way.
        Dashboard d = c.get();
        d.findViewById(tab == 0 ? R.id.menu_btn1 : R.id.menu_btn2).performClick();
        waitFor("tab " + tab, () -> page(d, tab) != null && list(page(d, tab), GRID).getChildCount() > 0);
        while (shadowOf(d).getNextStartedActivity() != null) ;
        return d;
    }

    private static void myFrisky(Dashboard d) {
        d.findViewById(R.id.menu_btn4).performClick();
        waitFor("My Frisky", () -> page(d, 3) != null);
    }

    private static Fragment tab(Dashboard d, int tab) {
        return ((DashPagerAdapter) ((ViewPager) d.findViewById(R.id.vpPager)).getAdapter()).getRegisteredFragment(tab);
    }

    private static View page(Dashboard d, int tab) {
        return tab(d, tab).getView();
    }

    /** The list, laid out so its rows show the items' present state. */
    private static RecyclerView list(View root, int id) {
        // Measuring at an exact 1080 by 8000 size and then laying out makes the RecyclerView bind
        // rows for the current data, so getChildAt and getChildCount reflect it.
        RecyclerView rv = root.findViewById(id);
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(8000, MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    private static View row(View root, int id, int position) {
        return list(root, id).getChildAt(position);
    }

    private static void tap(View root, int list, int position, int id) {
        row(root, list, position).findViewById(id).performClick();
    }

    private static int icon(View root, int id) {
        // The drawable resource the ImageView's current image was made from, compared against
        // R.drawable ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String started(Dashboard d) {
        // Takes the next started activity off the queue, so each call returns a different one.
        return shadowOf(d).getNextStartedActivity().getComponent().getClassName();
    }

    private static void logInSubscribed() {
        // The server marks the account subscribed before the login, so the session the app
        // receives already carries the subscription.
        server.markSubscribed("listener@example.com");
        logIn("listener@example.com", "secret2");
    }

    private static void playChannel(Dashboard d) {
        tap(page(d, 0), GRID, 0, R.id.img_android);
        playing();
    }

    @Test
    public void channelPlaysFromItsStationUrlAndASecondTapStopsIt() {
        try (ActivityController<Dashboard> c = dashboard()) {
            Dashboard d = dashboard(c, 0);
            View radio = page(d, 0);
            View mini = d.findViewById(R.id.player);
            tap(radio, GRID, 0, R.id.img_android);
            assertEquals(AudioStreamingState.BUFFERING, state());
            assertEquals(View.VISIBLE, row(radio, GRID, 0).findViewById(R.id.progressBar).getVisibility());
            playing();
            // The stream URL is the API URL with its api/v2/ suffix swapped for the stream path,
            // so the stream comes from the same host and port.
            assertEquals(server.apiUrl().replace("api/v2/", "audio/stream/frisky.wav?quality=128k-mp3"), playerUrl());
            assertEquals(R.drawable.ic_pause, icon(row(radio, GRID, 0), R.id.play_icon));
            assertEquals(View.VISIBLE, mini.getVisibility());
            assertEquals(View.VISIBLE, mini.findViewById(R.id.player_radio_btn).getVisibility());
            assertEquals(R.drawable.ic_pause_miniplayer, icon(mini, R.id.player_icon));

            tap(radio, GRID, 0, R.id.img_android);
            assertEquals(AudioStreamingState.STOPPED, state());
            assertFalse(player().getPlayWhenReady());
            assertEquals(R.drawable.ic_play, icon(row(radio, GRID, 0), R.id.play_icon));
            assertEquals(R.drawable.ic_play_miniplayer, icon(mini, R.id.player_icon));
        }
    }

    @Test
    public void episodeNeedsLoginThenSubscriptionThenPlaysPausesAndGivesWayToAnother() {
        String email = "gate" + System.nanoTime() + "@example.com";
        try (ActivityController<Dashboard> c = dashboard()) {
            Dashboard d = dashboard(c, 1);
            View recent = page(d, 1);
            tap(recent, GRID, 0, R.id.img_android);
            assertEquals(LoginActivity.class.getName(), started(d));

            try (ActivityController<SignUpActivity> s = Robolectric.buildActivity(SignUpActivity.class).setup()) {
                s.get().emailEditText.setText(email);
                s.get().passwordEditText.setText("secret9");
                s.get().findViewById(R.id.sign_up_btn).performClick();
                waitFor("sign-up", () -> UserSessionManager.getInstance().isUserAlreadyLoggedIn(s.get()));
            }
            tap(recent, GRID, 0, R.id.img_android);
            assertEquals(SubscriptionActivity.class.getName(), started(d));
            assertNull(app().nowPlayingSongDetails);

            // The account is marked subscribed on the server, then logged in again so the app's
            // session picks the subscription up.
            server.markSubscribed(email);
            logIn(email, "secret9");
            FriskyMusicItem first = ((FragmentBase) tab(d, 1)).musicItemsList.get(0);
            tap(recent, GRID, 0, R.id.img_android);
            // Right after the tap the episode waits for the server to give its URL, unlike a
            // channel, which buffers at once.
            assertEquals(AudioStreamingState.WAITING_FOR_URL, first.episodeStreamingState);
            playing();
            assertEquals(server.apiUrl().replace("api/v2/", "audio/episodes/" + first.episodeID + ".wav"), playerUrl());
            assertEquals(R.drawable.ic_pause, icon(row(recent, GRID, 0), R.id.play_icon));

            // Tapping the playing episode stops it but keeps the player READY rather than
            // releasing it.
            tap(recent, GRID, 0, R.id.img_android);
            assertEquals(AudioStreamingState.STOPPED, first.episodeStreamingState);
            assertEquals(Player.STATE_READY, player().getPlaybackState());

            // A tap on another episode leaves the first STOPPED, plays the second and turns the
            // first row's icon back to play.
            tap(recent, GRID, 1, R.id.img_android);
            assertEquals(AudioStreamingState.STOPPED, first.episodeStreamingState);
            playing();
            assertEquals(((FragmentBase) tab(d, 1)).musicItemsList.get(1).episodeID, app().nowPlayingSongDetails.episodeID);
            assertEquals(R.drawable.ic_play, icon(row(recent, GRID, 0), R.id.play_icon));
        }
    }

    @Test
    public void miniPlayerShowsWhatPlaysTogglesItAndOpensTheFullScreenPlayer() {
        try (ActivityController<Dashboard> c = dashboard()) {
            Dashboard d = dashboard(c, 0);
            playChannel(d);
            View mini = d.findViewById(R.id.player);
            assertEquals(app().nowPlayingSongDetails.songTitle, text(mini, R.id.episode_name));
            assertEquals(app().nowPlayingSongDetails.artistName, text(mini, R.id.player_artist_name));
            mini.findViewById(R.id.player_icon).performClick();
            assertEquals(AudioStreamingState.STOPPED, state());
            assertEquals(R.drawable.ic_play_miniplayer, icon(mini, R.id.player_icon));
            mini.findViewById(R.id.player_icon).performClick();
            playing();
            assertEquals(R.drawable.ic_pause_miniplayer, icon(mini, R.id.player_icon));
            mini.performClick();
            assertEquals(FullScreenPlayerActivity.class.getName(), started(d));
        }
    }

    @Test
    public void fullScreenPlayerShowsTheItemWithItsTrackListPlaysPausesAndCloses() throws Exception {
        // Logs in subscribed first, because the favourites list and the episodes need a subscribed
        // account.
        logInSubscribed();
        // a favourite made on another device
        post("users/favorites/e5?token=" + UserSessionManager.getInstance().getToken(app()), "");
        try (ActivityController<Dashboard> c = dashboard()) {
            Dashboard d = dashboard(c, 0);
            playChannel(d);
            FriskyMusicItem now = app().nowPlayingSongDetails;
            try (ActivityController<?> f = Robolectric.buildActivity(FullScreenPlayerActivity.class).setup()) {
                View screen = f.get().getWindow().getDecorView();
                assertEquals(now.songTitle, text(screen, R.id.fullscreen_episode_name));
                assertEquals(now.artistName, text(screen, R.id.fullscreen_artist_name));
                assertEquals("27 May 2019", text(screen, R.id.fullscreen_date));
                // Track list rows are numbered from 1 and show the item's entries in order.
                assertEquals("1. " + now.trackList[0], text(row(screen, R.id.fullscreen_tracklist_recycler_view, 0), R.id.track_list_row_item_tv));
                    screen.findViewById(R.id.fullscreen_play_pause_img).performClick();
                assertEquals(AudioStreamingState.STOPPED, state());
                assertEquals(R.drawable.ic_play_miniplayer, icon(screen, R.id.fullscreen_play_pause_img));
                screen.findViewById(R.id.fullscreen_close_img).performClick();
                assertTrue(f.get().isFinishing());
            }
            // a favourite carries no track list; the screen fetches the server's and keeps it on the item
            waitFor("favourites synced", () -> FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(d, "e5"));
            myFrisky(d);
            page(d, 3).findViewById(R.id.row1_myfavs).performClick();
            waitFor("My Favorites", () -> page(d, 3).findViewById(R.id.myfav_recycler_view) != null);
            tap(page(d, 3), R.id.myfav_recycler_view, 0, R.id.play_pause_icon);
            playing();
            FriskyMusicItem fav = app().nowPlayingSongDetails;
            // An item played from the favourites list has no track list until the full-screen
            // player asks for one.
            assertNull(fav.trackList);
            try (ActivityController<?> f = Robolectric.buildActivity(FullScreenPlayerActivity.class).setup()) {
                waitFor("track list", () -> fav.trackList != null);
                assertEquals("1. " + fav.trackList[0], text(row(f.get().getWindow().getDecorView(), R.id.fullscreen_tracklist_recycler_view, 0), R.id.track_list_row_item_tv));
            }
        }
    }

    /** Hands the service what the player started it with, as Android does for a running service. */
    private static Notification deliver(FriskyForegroundService service) {
        // Takes every service intent started so far off the queue, in order; startId 1 stands for
        // the running service.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            service.onStartCommand(i, 0, 1);
        }
        // The player's notification is looked up under id 101, the same id the service uses for
        // its foreground notification.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
    }

    private static String actions(Notification n) {
        // The notification has two actions: the first toggles play and pause, the second stops.
        return n.actions[0].title + "," + n.actions[1].title;
    }

    /** A notification button pressed: Android starts the service with the button's intent. */
    private static void press(FriskyForegroundService service, Notification n, int button) {
        // Replays the button's PendingIntent by taking back the intent it saved and passing it to
        // onStartCommand.
        service.onStartCommand(shadowOf(n.actions[button].actionIntent).getSavedIntent(), 0, 2);
    }

    /** The system's part when a controller (headset, lock screen) sends the media session a command. */
    private static void sessionCommand(FriskyForegroundService service, String command) {
        // Reaches the platform session behind the compat session and calls the named method on its
        // callback stub, with "android" as the caller's package and zeros for the two ints.
        Object session = ((MediaSessionCompat) ReflectionHelpers.getField(service, "mSession")).getMediaSession();
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), command,
                ClassParameter.from(String.class, "android"), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        // The callback is handled on the main looper, so it is idled before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationServiceShowsThePlayerAndItsButtonsAndSessionControlIt() {
        try (ActivityController<Dashboard> c = dashboard()) {
            playChannel(dashboard(c, 0));
            ServiceController<FriskyForegroundService> sc = Robolectric.buildService(FriskyForegroundService.class).create();
            FriskyForegroundService service = sc.get();
            Notification n = deliver(service);
            assertEquals("Pause,Stop", actions(n));
            assertEquals(app().nowPlayingSongDetails.songTitle, n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(Notification.MediaStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals(101, shadowOf(service).getLastForegroundNotificationId());

            press(service, n, 0);
            assertEquals(AudioStreamingState.STOPPED, state());
            // Each state change posts a fresh notification, so it is read again before its buttons
            // are checked.
            n = deliver(service);
            assertEquals("Play,Stop", actions(n));
            press(service, n, 0);
            playing();
            assertEquals("Pause,Stop", actions(deliver(service)));

            sessionCommand(service, "onPause");
            assertEquals(AudioStreamingState.STOPPED, state());
            sessionCommand(service, "onPlay");
            playing();

            // The older notification n is pressed here; its second button is still Stop.
            press(service, n, 1);
            assertEquals(AudioStreamingState.STOPPED, state());
            assertEquals(Player.STATE_IDLE, player().getPlaybackState());
            assertTrue(shadowOf(service).isStoppedBySelf());
            assertTrue(shadowOf(service).isForegroundStopped());
            sc.destroy();
            assertNull(app().friskyMusicPlayer.player);
        }
    }

    /**
     * The system's part of a media key: what the controller of the service's session dispatches reaches that session
     * (here the controller's binder to the system does nothing).
     */
    private static void keysReachTheSession(FriskyForegroundService service) throws Exception {
        // Replaces the session controller's binder with a proxy. Every call goes on to the
        // original binder except sendMediaButton, which is turned into onMediaButton on the
        // session's callback stub. The key is wrapped in an ACTION_MEDIA_BUTTON intent, and the
        // caller's package from the first argument is passed on.
        MediaSessionCompat session = (MediaSessionCompat) ReflectionHelpers.getField(service, "mSession");
        Object controller = session.getController().getMediaController();
        Object system = ReflectionHelpers.getField(controller, "mSessionBinder");
        Object callback = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        Class<?> binder = Class.forName("android.media.session.ISessionController");
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[] {binder}, (p, m, a) -> {
            if (!m.getName().equals("sendMediaButton")) return m.invoke(system, a);
            ReflectionHelpers.callInstanceMethod(callback, "onMediaButton", ClassParameter.from(String.class, a[0]),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                    ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1])),
                    ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
            // Reports the key as sent, as a successful sendMediaButton would.
            return true;
        }));
    }

    /** A headset play/pause key: Android hands it to the manifest's receiver, which starts the service with it. */
    private static void mediaKey(FriskyForegroundService service) {
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The broadcast is sent explicitly to MediaButtonReceiver; idling the looper runs the
        // receiver, which starts the service with the key.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app(), MediaButtonReceiver.class).putExtra(Intent.EXTRA_KEY_EVENT, key));
        shadowOf(Looper.getMainLooper()).idle();
        deliver(service);
        // the session takes a lone play/pause press once no second one (a double tap) follows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    @Test
    public void mediaKeyGoesThroughTheReceiverToTheServiceAndPausesThenResumes() throws Exception {
        try (ActivityController<Dashboard> c = dashboard()) {
            playChannel(dashboard(c, 0));
            FriskyForegroundService service = Robolectric.buildService(FriskyForegroundService.class).create().get();
            keysReachTheSession(service);
            deliver(service);
            mediaKey(service);
            assertEquals(AudioStreamingState.STOPPED, state());
            mediaKey(service);
            playing();
        }
    }

    @Test
    public void castSessionMadeAvailableStopsLocalPlaybackAndHandsTheStreamToCast() {
        try (ActivityController<Dashboard> c = dashboard()) {
            playChannel(dashboard(c, 0));
            String url = playerUrl();
            FriskyForegroundService service = Robolectric.buildService(FriskyForegroundService.class).create().get();
            deliver(service);
            // Each deliver before and after lets the service handle what the app started, first
            // for playback and then for the handover.
            app().friskyMusicPlayer.castPlayer.makeSessionAvailable();
            deliver(service);
            assertEquals(AudioStreamingState.STOPPED, state());
            assertEquals(Player.STATE_IDLE, player().getPlaybackState());
            assertEquals(url, app().friskyMusicPlayer.castPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
            assertTrue(app().friskyMusicPlayer.castPlayer.getPlayWhenReady());
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void recentlyPlayedShowsTheTenNewestStartedEpisodesNewestFirstWithPlayAndMenu() throws Exception {
        logInSubscribed();
        try (ActivityController<Dashboard> c = dashboard()) {
            Dashboard d = dashboard(c, 1);
            View recent = page(d, 1);
            // eleven episodes; the time is stored in seconds, so the first and the last are a second apart from the rest
            for (int k = 0; k < 10; k++) {
                tap(recent, GRID, k, R.id.img_android);
                if (k == 0 || k == 9) Thread.sleep(1100);
            }
            tap(recent, GRID, 10, R.id.tv_load_more);
            // Loading the next page adds rows beyond the first eleven, so row 10 then becomes an
            // episode that can be played.
            waitFor("next page", () -> list(recent, GRID).getChildCount() > 11);
            tap(recent, GRID, 10, R.id.img_android);
            String firstDate = text(row(recent, GRID, 0), R.id.date);
            String lastDate = text(row(recent, GRID, 10), R.id.date);

            myFrisky(d);
            View played = page(d, 3);
            RecyclerView rows = list(played, R.id.recently_plyed_recycler_view);
            assertEquals(10, rows.getChildCount());
            assertEquals(lastDate, text(rows.getChildAt(0), R.id.date));
            for (int k = 0; k < 10; k++) {
                // The first episode played is the oldest of the eleven, so no row may carry its
                // date.
                assertFalse(firstDate.equals(text(rows.getChildAt(k), R.id.date)));
            }

            tap(played, R.id.recently_plyed_recycler_view, 1, R.id.play_pause_icon);
            playing();
            // The item now playing keeps the processed date shown on its row.
            assertEquals(text(row(played, R.id.recently_plyed_recycler_view, 1), R.id.date), app().nowPlayingSongDetails.mProcessedDate);
            assertEquals(R.drawable.ic_pause_miniplayer, icon(row(played, R.id.recently_plyed_recycler_view, 1), R.id.play_pause_icon));
            tap(played, R.id.recently_plyed_recycler_view, 0, R.id.menu);
            assertEquals(PopUpMenuActivity.class.getName(), started(d));
        }
    }

    @Test
    public void offlineSetPlaysItsDownloadedFileWithoutTheNetworkFromOfflineSetsAndRecentlyPlayed() {
        logInSubscribed();
        try (ActivityController<Dashboard> c = dashboard()) {
            Dashboard d = dashboard(c, 1);
            FriskyMusicItem set = ((FragmentBase) tab(d, 1)).musicItemsList.get(0);
            OfflineSetsManager.getInstance().addThisEpisodeToOfflineSets(app(), new OfflineSet(set));
            // Waits until the download manager's latest progress event reports the complete
            // status.
            waitFor("download", () -> FriskyDownloadManager.STATUS_COMPLITE.equals(FriskyDownloadManager.getInstance().getmDownloadprogressEvent().progressMsg));
            // A null active network makes the device look offline for everything that follows.
            shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

            myFrisky(d);
            page(d, 3).findViewById(R.id.row2_offline).performClick();
            waitFor("offline sets", () -> page(d, 3).findViewById(R.id.myfav_recycler_view) != null);
            tap(page(d, 3), R.id.myfav_recycler_view, 0, R.id.play_pause_icon);
            playing();
            // The download is kept as the episode's id plus .wav in the app's files directory, and
            // the player is given a file URL.
            String file = "file://" + new File(app().getFilesDir(), set.episodeID + ".wav").getPath();
            assertEquals(file, playerUrl());
            assertEquals(set.episodeID, app().nowPlayingSongDetails.episodeID);

            // stopped from the notification, then its Recently Played row: the same file, with no URL asked for
            FriskyForegroundService service = Robolectric.buildService(FriskyForegroundService.class).create().get();
            // Button 1 of the notification is stop, so nothing is playing before the row is
            // tapped.
            press(service, deliver(service), 1);
            d.findViewById(R.id.menu_btn2).performClick();
            myFrisky(d);
            tap(page(d, 3), R.id.recently_plyed_recycler_view, 0, R.id.play_pause_icon);
            assertEquals(AudioStreamingState.BUFFERING, state()); // not WAITING_FOR_URL, the state of a URL request
            playing();
            assertEquals(file, playerUrl());
        }
    }
}
