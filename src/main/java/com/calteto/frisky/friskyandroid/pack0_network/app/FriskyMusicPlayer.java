package com.calteto.frisky.friskyandroid.pack0_network.app;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.calteto.frisky.friskyandroid.pack0_network.network.models.EpisodeValidUrlRes;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.EpisodePlayBackUrlRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.AudioExtractorsFactory;
import com.calteto.frisky.friskyandroid.pack2_dash.UrlResponse;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.RecentlyPlayedItem;
import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.RecentlyPlayedItemsManager;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * The app's one audio player. It plays a radio channel's stream, a downloaded offline set from its
 * file, or an episode from the playback URL the server gives for it, with a single ExoPlayer.
 * <p>
 * The played item's AudioStreamingState follows the player: WAITING_FOR_URL while the episode URL
 * is fetched, BUFFERING, PLAYING, and STOPPED for paused, finished, failed or stopped (there is no
 * separate paused state). On each change the item is updated, made the application's
 * nowPlayingSongDetails, posted as a {@link MessageEvent}, and FriskyForegroundService is told
 * (PLAY or RESUME while playing, PAUSE or STOP when not).
 * <p>
 * Every method must be called on the main thread, where the player is built and calls back.
 */
public class FriskyMusicPlayer {

    private static final String TAG = "FriskyMusicPlayer";

    /**
     * Posted on EventBus.getDefault() whenever an item's AudioStreamingState changes.
     */
    public static class MessageEvent {
        public FriskyMusicItem friskyMusicItemUpdated;

        public MessageEvent(FriskyMusicItem friskyMusicItemUpdated) {
            this.friskyMusicItemUpdated = friskyMusicItemUpdated;
        }
    }

    private final FriskyApplication application;

    /**
     * FriskyForegroundService hands this to its media session when it is created, releases it in
     * onDestroy and sets the field to null; a new one is built before the next item plays.
     */
    SimpleExoPlayer player;

    /**
     * Stand-in for the Cast receiver; it keeps what it was asked to play.
     */
    final CastPlayer castPlayer;

    /**
     * The item the player holds (playing, buffering or paused) or fetches a URL for; null when
     * nothing is loaded. Player events only ever change this item.
     */
    private FriskyMusicItem currentItem;

    /**
     * The episode URL request in flight, cancelled when its item is stopped.
     */
    private NetworkingHelper playBackUrlRequest;

    /**
     * Last action sent to FriskyForegroundService and the item it was sent for, so a change that
     * leaves the notification as it is is not sent again. Null while the service is not running.
     */
    private String lastServiceAction;
    private FriskyMusicItem lastServiceItem;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onEvents(Player eventPlayer, Player.Events events) {
            // Only these events change the item's state. A batch holding several of them still
            // leads to one followPlayerState call.
            if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED,
                    Player.EVENT_PLAYER_ERROR)) {
                followPlayerState();
            }
        }
    };

    /**
     * A Cast session that becomes available takes over: FriskyForegroundService stops the playing
     * item and hands its stream to the Cast receiver. The service stops itself on SWITCH_TO_CAST
     * without going to the foreground, so it is started plainly.
     */
    private final SessionAvailabilityListener castSessionListener = new SessionAvailabilityListener() {
        @Override
        public void onCastSessionAvailable() {
            Intent intent = new Intent(application, FriskyForegroundService.class);
            intent.setAction(FriskyForegroundService.SWITCH_TO_CAST);
            application.startService(intent);
        }

        @Override
        public void onCastSessionUnavailable() {
            Logger.log(TAG, "Cast session ended");
        }
    };

    public FriskyMusicPlayer(FriskyApplication application) {
        this.application = application;
        // The constructor runs from FriskyApplication.onCreate on the main thread, so the player
        // is built there.
        buildPlayerIfReleased();
        castPlayer = new CastPlayer(application);
        castPlayer.setSessionAvailabilityListener(castSessionListener);
    }

    /**
     * The play/pause button of an item. The item playing or buffering now is paused, the paused
     * one resumes, and a click on the item still waiting for its URL cancels it. Any other item
     * stops the current one and starts: a radio channel from its stream URL, a downloaded episode
     * (an offline set or its recently played row) from its file, any other episode from the URL
     * the server gives for it.
     * An item is the current one when it is the same channel (radio) or the same episode id.
     */
    public void handleUserEventForEpisodeId(FriskyMusicItem item) {
        if (item == null) {
            return;
        }
        // isSameItem compares channel or episode id, so another object for the same episode (its
        // recently played row) counts as the current item.
        if (currentItem != null && isSameItem(currentItem, item)) {
            switch (currentItem.episodeStreamingState) {
                case PLAYING:
                case BUFFERING:
                    // With no player (the service released it) nothing can be paused, so the item
                    // restarts below.
                    if (player != null) {
                        Logger.log(TAG, "Pause " + describe(currentItem));
                        player.pause();
                        // Called directly so STOPPED and PAUSE go out at once. The listener's
                        // later call changes nothing, since applyState only posts on a change.
                        followPlayerState();
                        return;
                    }
                    break;
                case WAITING_FOR_URL:
                    Logger.log(TAG, "Cancel " + describe(currentItem));
                    stopCurrentItem(FriskyForegroundService.ACTION_STOP);
                    return;
                case STOPPED:
                    // STOPPED but not paused (ended, failed or stopped) falls through and starts
                    // the item afresh.
                    if (isPaused()) {
                        resumeCurrentItem();
                        return;
                    }
                    break;
            }
        }
        // No STOP is sent for the old item, because startItem sends PLAY for the new one right
        // after.
        stopCurrentItem(null);
        startItem(item);
    }

    /**
     * Position in the current item in milliseconds; 0 when there is no player.
     */
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /**
     * Called by FriskyForegroundService just before it stops itself: stops the item if it is the
     * current one and marks it STOPPED. The service is not started again for this.
     */
    public void stopTheItemFromService(FriskyMusicItem item) {
        // The service is going away, so its last action is forgotten. Later PAUSE or STOP are
        // dropped, and the next PLAY starts the service again.
        lastServiceAction = null;
        lastServiceItem = null;
        if (currentItem != null && item != null && isSameItem(currentItem, item)) {
            stopCurrentItem(null);
        } else if (item != null) {
            // Not the current item, so only its state is set. The null action starts no service.
            applyState(item, AudioStreamingState.STOPPED, null);
        }
    }

    /**
     * Stops whatever plays (or waits for its URL) and stops FriskyForegroundService, which then
     * releases the player.
     */
    public void fireStopSongAndCloseService() {
        stopCurrentItem(null);
        lastServiceAction = null;
        lastServiceItem = null;
        application.stopService(new Intent(application, FriskyForegroundService.class));
    }

    /**
     * Hands the item's stream URL to the Cast receiver and asks it to play. FriskyForegroundService
     * has already stopped the item here. An item with no stream URL (an offline set played from
     * its file, an episode whose URL was never fetched) has nothing to hand over.
     */
    public void switchPlayerToCastPlayer(FriskyMusicItem item) {
        if (item == null || item.episodeStreamUrl == null) {
            Logger.log(TAG, "No stream URL to cast");
            return;
        }
        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(item.episodeStreamUrl);
        // Same identity as isSameItem: channel for radio, episode id for the rest.
        String mediaId = item.isRadioStream ? item.channelName : item.episodeID;
        if (mediaId != null) {
            mediaItemBuilder.setMediaId(mediaId);
        }
        castPlayer.setMediaItem(mediaItemBuilder.build());
        castPlayer.play();
        Logger.log(TAG, "Cast " + describe(item) + " from " + item.episodeStreamUrl);
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Starts a new item; the previous one has been stopped. Episodes are added to the recently
     * played list, radio streams are not.
     */
    private void startItem(FriskyMusicItem item) {
        buildPlayerIfReleased();
        currentItem = item;
        // Flags from an earlier play of this object are reset before the new one.
        item.wasThisEpisodeStoppedFromNotification = false;
        item.isMusicItemStoppedBecauseOfInternet = false;
        // A copied item can carry the state of the object it was copied from; it starts from
        // STOPPED so the first change below is always posted.
        item.updateStateTo(AudioStreamingState.STOPPED);
        Logger.log(TAG, "Start " + describe(item));

        if (item.isRadioStream) {
            playUrl(item, item.episodeStreamUrl);
            return;
        }

        // The item is listed before the file check, so a played offline set shows among recently
        // played too.
        RecentlyPlayedItemsManager.getInstance().addNewItemToRecentlyPlayedDatabase(application, new RecentlyPlayedItem(item));

        String downloadedFile = getDownloadedFileOf(item);
        if (downloadedFile != null) {
            playUrl(item, downloadedFile);
            return;
        }

        // PLAY is sent while the URL is fetched, so the service is in the foreground before any
        // audio plays.
        applyState(item, AudioStreamingState.WAITING_FOR_URL, FriskyForegroundService.ACTION_PLAY);
        requestPlayBackUrl(item);
    }

    /**
     * "file://..." of a downloaded episode (an offline set or its recently played row) whose file is
     * still there, else null.
     */
    private String getDownloadedFileOf(FriskyMusicItem item) {
        if (item.fileNameSaved == null) {
            return null;
        }
        String path = Uri.parse(item.fileNameSaved).getPath();
        if (path != null && new File(path).exists()) {
            // The URI itself, with its scheme, goes to the player, not the bare path.
            return item.fileNameSaved;
        }
        Logger.log(TAG, "Offline file missing, streaming instead: " + item.fileNameSaved);
        return null;
    }

    private void requestPlayBackUrl(final FriskyMusicItem item) {
        String userToken = UserSessionManager.getInstance().getToken(application);
        // Kept so stopCurrentItem can cancel it. While it is set, followPlayerState ignores the
        // player.
        playBackUrlRequest = new NetworkingHelper(new EpisodePlayBackUrlRequest(application, item.episodeID, userToken, false)) {
            @Override
            public void serverResponseFromApi(ApiResponse apiResponse) {
                onPlayBackUrlResponse(item, apiResponse);
            }
        };
    }

    /**
     * Plays the URL from the answer if the item is still the one waiting for it; otherwise shows
     * the server's reason and stops the item.
     */
    private void onPlayBackUrlResponse(FriskyMusicItem item, ApiResponse apiResponse) {
        if (item != currentItem || item.episodeStreamingState != AudioStreamingState.WAITING_FOR_URL) {
            // Stopped or replaced meanwhile (NetworkingHelper may also answer twice).
            return;
        }
        // Cleared before playUrl below; while it is set, followPlayerState does nothing and the
        // item would stay WAITING_FOR_URL.
        playBackUrlRequest = null;

        if (!apiResponse.isSucess) {
            Utilities.showToast(application, apiResponse.errorMessageToDisplay);
            stopCurrentItem(FriskyForegroundService.ACTION_STOP);
            return;
        }

        EpisodeValidUrlRes res = MyJsonParser.parseClass(apiResponse.jsonResponse, EpisodeValidUrlRes.class);
        // Every part must be present and success must be exactly TRUE; a missing success counts as
        // failure.
        if (res != null && res.getData() != null && Boolean.TRUE.equals(res.getData().getSuccess())
                && res.getData().getMp3Url() != null && res.getData().getMp3Url().getPath() != null) {
            // Kept on the item, so switchPlayerToCastPlayer can hand the URL to the Cast receiver.
            item.episodeStreamUrl = res.getData().getMp3Url().getPath();
            playUrl(item, item.episodeStreamUrl);
            return;
        }

        if (res != null && res.getData() != null && res.getData().getError() != null) {
            Utilities.showToast(application, res.getData().getError());
        } else {
            // Same fallback as the download of an offline set: the body may carry only a message.
            UrlResponse urlResponse = MyJsonParser.parseClass(apiResponse.jsonResponse, UrlResponse.class);
            if (urlResponse != null && urlResponse.data != null) {
                Utilities.showToast(application, urlResponse.data);
            } else {
                // Shown when neither reply shape carries a message.
                Utilities.showToast(application, "User has not right listen");
            }
        }
        stopCurrentItem(FriskyForegroundService.ACTION_STOP);
    }

    private void playUrl(FriskyMusicItem item, String url) {
        // A radio item without a stream URL, for example, ends here as STOPPED with STOP.
        if (url == null) {
            Logger.log(TAG, "No URL to play for " + describe(item));
            stopCurrentItem(FriskyForegroundService.ACTION_STOP);
            return;
        }
        // The service may have released the player since startItem built it.
        buildPlayerIfReleased();
        Logger.log(TAG, "Play " + url);
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
        // Called at once, so BUFFERING is posted and PLAY sent without waiting for the first
        // player event.
        followPlayerState();
    }

    /**
     * A paused radio stream is reopened at the live point rather than played on from the audio
     * buffered before the pause; a paused episode goes on where it stopped.
     */
    private void resumeCurrentItem() {
        Logger.log(TAG, "Resume " + describe(currentItem));
        if (currentItem.isRadioStream) {
            player.seekToDefaultPosition();
        }
        player.play();
        followPlayerState();
    }

    /**
     * True when the player holds the current item and is paused on it.
     */
    private boolean isPaused() {
        // playWhenReady true means playing or about to play, not paused.
        if (player == null || player.getPlayWhenReady()) {
            return false;
        }
        int playbackState = player.getPlaybackState();
        // READY or BUFFERING means the media is still loaded. IDLE (stopped or failed) and ENDED
        // have nothing left to resume.
        return playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING;
    }

    /**
     * Stops the current item, if any: cancels its URL request, stops the player and marks it
     * STOPPED. serviceAction is what the notification should show, or null to leave the service
     * alone (another item follows, or the service is closing).
     */
    private void stopCurrentItem(String serviceAction) {
        FriskyMusicItem item = currentItem;
        // Cleared first, so the player events caused by stop() below change no item.
        currentItem = null;
        // Cancelled first, so a late answer finds no pending request. onPlayBackUrlResponse also
        // ignores it, since currentItem is now null.
        if (playBackUrlRequest != null) {
            playBackUrlRequest.cancelCurrentRunningRequest();
            playBackUrlRequest = null;
        }
        if (player != null) {
            // The player is stopped, not released, so the next item reuses it.
            player.stop();
        }
        if (item != null) {
            Logger.log(TAG, "Stop " + describe(item));
            // A repeated STOPPED posts nothing, but serviceAction is still passed on.
            applyState(item, AudioStreamingState.STOPPED, serviceAction);
        }
    }

    /**
     * Maps the player's current state onto the current item. It reads the player rather than the
     * event, so a late event from an earlier item cannot leave a wrong state behind.
     */
    private void followPlayerState() {
        FriskyMusicItem item = currentItem;
        // While the URL is fetched the player still holds the previous (stopped) item.
        if (item == null || player == null || playBackUrlRequest != null) {
            return;
        }
        int playbackState = player.getPlaybackState();
        if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
            // Finished, or failed: a failed player goes idle with its error set.
            PlaybackException error = player.getPlayerError();
            if (error != null) {
                Logger.log(TAG, "Playback failed: " + error.getErrorCodeName() + " " + error.getMessage());
                // Only connection failures and timeouts set the flag; any other error clears it.
                item.isMusicItemStoppedBecauseOfInternet =
                        error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
                                || error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT;
            } else {
                Logger.log(TAG, "Playback ended");
            }
            stopCurrentItem(FriskyForegroundService.ACTION_STOP);
            return;
        }
        // A pause has no state of its own: the item shows STOPPED and the notification PAUSE.
        if (!player.getPlayWhenReady()) {
            applyState(item, AudioStreamingState.STOPPED, FriskyForegroundService.ACTION_PAUSE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            applyState(item, AudioStreamingState.BUFFERING, playActionFor(item));
        } else {
            applyState(item, AudioStreamingState.PLAYING, playActionFor(item));
        }
    }

    /**
     * RESUME when the notification shows this item paused, else PLAY.
     */
    private String playActionFor(FriskyMusicItem item) {
        // Compared by identity, the same object the last action was sent for.
        if (item == lastServiceItem && FriskyForegroundService.ACTION_PAUSE.equals(lastServiceAction)) {
            return FriskyForegroundService.ACTION_RESUME;
        }
        return FriskyForegroundService.ACTION_PLAY;
    }

    /**
     * Sets the item's state; when it changed, the item becomes the now-playing one and is posted.
     * serviceAction (may be null) then goes to FriskyForegroundService.
     */
    private void applyState(FriskyMusicItem item, AudioStreamingState state, String serviceAction) {
        // Repeated player events with the same state post nothing and leave nowPlayingSongDetails
        // as it is.
        if (item.episodeStreamingState != state) {
            item.updateStateTo(state);
            application.nowPlayingSongDetails = item;
            EventBus.getDefault().post(new MessageEvent(item));
        }
        if (serviceAction != null) {
            sendActionToService(item, serviceAction);
        }
    }

    /**
     * Starts FriskyForegroundService with the action. PAUSE and STOP are only sent to a running
     * service (there is no notification to update otherwise), and an action that would show the
     * same item in the same playing/paused form as the last one is not sent again.
     */
    private void sendActionToService(FriskyMusicItem item, String action) {
        boolean notPlaying = isNotPlayingAction(action);
        // With no running service a PAUSE or STOP would only start it, so it is dropped.
        if (notPlaying && lastServiceAction == null) {
            return;
        }
        // BUFFERING then PLAYING on one item send PLAY once. RESUME after PAUSE is sent, since the
        // form changes from paused to playing.
        if (item == lastServiceItem && lastServiceAction != null && isNotPlayingAction(lastServiceAction) == notPlaying) {
            return;
        }
        // Recorded before the start, and used by playActionFor and by the two checks above.
        lastServiceAction = action;
        lastServiceItem = item;
        Intent intent = new Intent(application, FriskyForegroundService.class);
        intent.setAction(action);
        // Every action the service is started with puts it in the foreground.
        ContextCompat.startForegroundService(application, intent);
    }

    private static boolean isNotPlayingAction(String action) {
        return FriskyForegroundService.ACTION_PAUSE.equals(action) || FriskyForegroundService.ACTION_STOP.equals(action);
    }

    /**
     * Radio items are the same when they are the same channel (the episode on air changes), other
     * items when they have the same episode id.
     */
    private static boolean isSameItem(FriskyMusicItem a, FriskyMusicItem b) {
        if (a == b) {
            return true;
        }
        // A radio item never equals an episode item, even with equal fields.
        if (a.isRadioStream != b.isRadioStream) {
            return false;
        }
        if (a.isRadioStream) {
            // A null channel name or episode id never matches, not even another null.
            return a.channelName != null && a.channelName.equalsIgnoreCase(b.channelName);
        }
        return a.episodeID != null && a.episodeID.equals(b.episodeID);
    }

    private static String describe(FriskyMusicItem item) {
        return item.isRadioStream ? "channel " + item.channelName : "episode " + item.episodeID;
    }

    /**
     * Builds the ExoPlayer if there is none (first use, or the service released it). It is built
     * on the calling thread, which must be the main thread, so its events arrive there. Audio is
     * read through AudioExtractorsFactory; streams keep the network awake while playing.
     */
    private void buildPlayerIfReleased() {
        if (player != null) {
            return;
        }
        ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(
                new DefaultDataSource.Factory(application), new AudioExtractorsFactory());
        player = new SimpleExoPlayer.Builder(application)
                .setMediaSourceFactory(mediaSourceFactory)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .build();
        // Added once for each new player, so events are never handled twice.
        player.addListener(playerListener);
    }
}
