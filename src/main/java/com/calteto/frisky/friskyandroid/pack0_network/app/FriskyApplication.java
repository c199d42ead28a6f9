package com.calteto.frisky.friskyandroid.pack0_network.app;

import android.app.Application;

import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.CustomErrorActivity;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

/**
 * Process-wide state shared by the screens and FriskyForegroundService: the item playing now, the
 * single music player, the selected dashboard tab and the item the popup menu acts on.
 */
public class FriskyApplication extends Application {

    private static final String TAG = "FriskyApplication";

    /**
     * Google Analytics property the tracker reports to; a placeholder that names no real property.
     */
    private static final String GA_TRACKING_ID = "UA-00000000-0";

    /**
     * The item the player plays, paused or last stopped; null until something is played. The
     * player sets it on every state change.
     */
    public FriskyMusicItem nowPlayingSongDetails;

    /**
     * Built in onCreate, so it exists before FriskyForegroundService is created.
     */
    public FriskyMusicPlayer friskyMusicPlayer;

    /**
     * Dashboard tab restored when the dashboard is built again (0 = Radio).
     */
    public int current_selected_fragment;

    /**
     * The item the popup menu was opened for.
     */
    public FriskyMusicItem friskyMusicItemToShare;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // An uncaught crash opens CustomErrorActivity, whose restart button starts the dashboard.
        CustomActivityOnCrash.install(this);
        CustomActivityOnCrash.setErrorActivityClass(CustomErrorActivity.class);
        CustomActivityOnCrash.setRestartActivityClass(Dashboard.class);

        // Created here on the main thread, so the player's callbacks arrive on the main looper.
        friskyMusicPlayer = new FriskyMusicPlayer(this);
        Logger.log(TAG, "Application created");
    }

    /**
     * The app's one analytics tracker, created on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // synchronized makes the check and the creation one step, so callers on two threads get
        // the same tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }

    /**
     * State of the episode (not a radio stream) with this id: the now-playing item's state when it
     * is that episode, else STOPPED. Never null.
     */
    public AudioStreamingState getTheAudioStreamingStateForThisEpisode(String episodeId) {
        // Read once, so the checks and the return see the same item even if the player replaces
        // the field meanwhile.
        FriskyMusicItem nowPlaying = nowPlayingSongDetails;
        // Only an episode with this id matches. A radio item never matches, whatever its id. A
        // matching item with a null state falls through to STOPPED, so the result is never null.
        if (episodeId != null && nowPlaying != null && !nowPlaying.isRadioStream
                && episodeId.equals(nowPlaying.episodeID) && nowPlaying.episodeStreamingState != null) {
            return nowPlaying.episodeStreamingState;
        }
        return AudioStreamingState.STOPPED;
    }

    /**
     * State of the radio channel with this name (case ignored): the now-playing item's state when
     * it is that channel's stream, else STOPPED. Never null.
     */
    public AudioStreamingState getTheAudioStreamingStateForRadioItem(String channelName) {
        FriskyMusicItem nowPlaying = nowPlayingSongDetails;
        // Channels are compared without case, as in FriskyMusicPlayer.isSameItem. An episode item
        // never matches here.
        if (channelName != null && nowPlaying != null && nowPlaying.isRadioStream
                && channelName.equalsIgnoreCase(nowPlaying.channelName) && nowPlaying.episodeStreamingState != null) {
            return nowPlaying.episodeStreamingState;
        }
        return AudioStreamingState.STOPPED;
    }
}
