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
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.ServerTest;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.SignUpActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.DashPagerAdapter;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.FragmentBase;
import com.calteto.frisky.friskyandroid.pack2_dash.fullscreenplayer.FullScreenPlayerActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSet;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSetsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.popup_menu.PopUpMenuActivity;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;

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

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Playback jobs: channels, episodes behind the gates, mini and full-screen player, notification service, Cast, recently played. */
@Config(shadows = PlaybackTest.DeviceAudioTrack.class)
public class PlaybackTest extends ServerTest {

    /**
     * The phone's audio output. Robolectric's AudioTrack counts each frame written as played at once, so a
     * tone would end as soon as it is read; a device plays the written frames at the sample rate while playing.
     */
    @Implements(AudioTrack.class)
    public static class DeviceAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        private long playedMs;
        private long polledAt = -1;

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
            return (int) Math.min(super.getPlaybackHeadPosition(), playedMs * track.getSampleRate() / 1000);
        }

        @Implementation
        @Override
        protected void flush() {
            super.flush();
            playedMs = 0;
        }
    }

    private static FriskyApplication app() {
        return (FriskyApplication) RuntimeEnvironment.getApplication();
    }

    private static AudioStreamingState state() {
        return app().nowPlayingSongDetails == null ? null : app().nowPlayingSongDetails.episodeStreamingState;
    }

    /** Runs the main looper and the clock, which the player's thread and the audio output follow, until the condition holds. */
    private static void play(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what + " (" + state() + ")", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void playing() {
        play("playing", () -> state() == AudioStreamingState.PLAYING);
    }

    /** The player's URL for what it holds. */
    private static String playerUrl() {
        return app().friskyMusicPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static Dashboard dashboard(ActivityController<Dashboard> c, int tab) {
        Dashboard d = c.get();
        d.findViewById(new int[]{R.id.menu_btn1, R.id.menu_btn2, R.id.menu_btn3, R.id.menu_btn4}[tab]).performClick();
        waitFor("tab " + tab, () -> page(d, tab) != null && (tab == 3 || list(page(d, tab), R.id.recycler_view).getChildCount() > 0));
        while (shadowOf(d).getNextStartedActivity() != null) ;
        return d;
    }

    private static View page(Dashboard d, int tab) {
        ViewPager pager = d.findViewById(R.id.vpPager);
        return ((DashPagerAdapter) pager.getAdapter()).getRegisteredFragment(tab).getView();
    }

    /** The list, laid out so its rows show the items' present state. */
    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    private static View row(View root, int id, int position) {
        return list(root, id).getChildAt(position);
    }

    private static FriskyMusicItem item(Dashboard d, int tab, int position) {
        ViewPager pager = d.findViewById(R.id.vpPager);
        return ((FragmentBase) ((DashPagerAdapter) pager.getAdapter()).getRegisteredFragment(tab)).musicItemsList.get(position);
    }

    private static int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String started(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void logInSubscribed() {
        server.markSubscribed("listener@example.com");
        logIn("listener@example.com", "secret2");
    }

    @Test
    public void channelPlaysFromItsStationUrlAndASecondTapStopsIt() {
        try (ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup()) {
            Dashboard d = dashboard(c, 0);
            View radio = page(d, 0);
            row(radio, R.id.recycler_view, 0).findViewById(R.id.img_android).performClick();
            assertEquals(AudioStreamingState.BUFFERING, state());
            assertEquals(View.VISIBLE, row(radio, R.id.recycler_view, 0).findViewById(R.id.progressBar).getVisibility());
            playing();
            assertEquals(server.apiUrl().replace("api/v2/", "audio/stream/frisky.wav?quality=128k-mp3"), playerUrl());
            assertEquals("frisky", app().nowPlayingSongDetails.channelName);
            assertEquals(R.drawable.ic_pause, icon(row(radio, R.id.recycler_view, 0), R.id.play_icon));
            View mini = d.findViewById(R.id.player);
            assertEquals(View.VISIBLE, mini.getVisibility());
            assertEquals(View.VISIBLE, mini.findViewById(R.id.player_radio_btn).getVisibility());
            assertEquals(item(d, 0, 0).songTitle, text(mini, R.id.episode_name));
            assertEquals(R.drawable.ic_pause_miniplayer, icon(mini, R.id.player_icon));

            row(radio, R.id.recycler_view, 0).findViewById(R.id.img_android).performClick();
            play("stopped", () -> state() == AudioStreamingState.STOPPED);
            assertFalse(app().friskyMusicPlayer.player.isPlaying());
            assertEquals(R.drawable.ic_play, icon(row(radio, R.id.recycler_view, 0), R.id.play_icon));
            assertEquals(R.drawable.ic_play_miniplayer, icon(mini, R.id.player_icon));
        }
    }

    @Test
    public void episodeNeedsLoginThenSubscriptionThenPlaysPausesAndGivesWayToAnother() {
        String email = "gate" + System.nanoTime() + "@example.com";
        try (ActivityController<Dashboard> c = Robolectric.buildActivity(Dashboard.class).setup()) {
            Dashboard d = dashboard(c, 1);
            View recent = page(d, 1);
            row(recent, R.id.recycler_view, 0).findViewById(R.id.img_android).performClick();
            assertEquals(LoginActivity.class.getName(), started(d));

            try (ActivityController<SignUpActivity> s = Robolectric.buildActivity(SignUpActivity.class).setup()) {
                s.get().emailEditText.setText(email);
                s.get().passwordEditText.setText("secret9");
                s.get().findViewById(R.id.sign_up_btn).performClick();
                waitFor("sign-up", () -> UserSessionManager.getInstance().isUserAlreadyLoggedIn(s.get()));
            }
            row(recent, R.id.recycler_view, 0).findViewById(R.id.img_android).performClick();
            assertEquals(SubscriptionActivity.class.getName(), started(d));
            assertNull(app().nowPlayingSongDetails);

            server.markSubscribed(email);
            logIn(email, "secret9");
            FriskyMusicItem first = item(d, 1, 0);
            row(recent, R.id.recycler_view, 0).findViewById(R.id.img_android).performClick();
            assertEquals(AudioStreamingState.WAITING_FOR_URL, first.episodeStreamingState);
            playing();
            assertEquals(server.apiUrl().replace("api/v2/", "audio/episodes/" + first.episodeID + ".wav"), playerUrl());
            assertEquals(R.drawable.ic_pause, icon(row(recent, R.id.recycler_view, 0), R.id.play_icon));

            row(recent, R.id.recycler_view, 0).findViewById(R.id.img_android).performClick();
            assertEquals(AudioStreamingState.STOPPED, first.episodeStreamingState);
            long pausedAt = app().friskyMusicPlayer.getCurrentPosition();
            row(recent, R.id.recycler_view, 0).findViewById(R.id.img_android).performClick();
            playing();
            assertTrue(app().friskyMusicPlayer.getCurrentPosition() >= pausedAt);

            row(recent, R.id.recycler_view, 1).findViewById(R.id.img_android).performClick();
            assertEquals(AudioStreamingState.STOPPED, first.episodeStreamingState);
            playing();
            assertEquals(item(d, 1, 1).episodeID, app().nowPlayingSongDetails.episodeID);
            assertEquals(R.drawable.ic_play, icon(row(recent, R.id.recycler_view, 0), R.id.play_icon));
        }
    }
}
