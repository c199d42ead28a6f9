package com.calteto.frisky.friskyandroid.pack2_dash.fullscreenplayer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyActivity;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyMusicPlayer;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.TrackListDetailsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Full-screen view of {@link FriskyApplication#nowPlayingSongDetails}, opened by tapping the mini
 * player: artwork, title, artist, date, play/pause and the track list. Every player state change
 * (FriskyMusicPlayer.MessageEvent) redraws it from the now-playing item.
 */
public class FullScreenPlayerActivity extends FriskyActivity {
    private static final String TAG = "FullScreenPlayerActivity";

    /**
     * TrackListAdapter shows this exact text centred instead of a numbered row.
     */
    private static final String trackListNotAvailableText = "Tracklist not available.";

    private ImageView episodeImage;
    private ImageView playPauseIcon;
    private ProgressBar mProgressBar;
    private TextView songTitle;
    private TextView artistName;
    private TextView date;

    /**
     * Held by the adapter by reference: it is refilled in place and then notified.
     */
    private final ArrayList<String> trackList = new ArrayList<>();
    private TrackListAdapter trackListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_player_layout);

        episodeImage = (ImageView) findViewById(R.id.fullscreen_episode_img);
        playPauseIcon = (ImageView) findViewById(R.id.fullscreen_play_pause_img);
        mProgressBar = (ProgressBar) findViewById(R.id.fullscreen_progressBar);
        songTitle = (TextView) findViewById(R.id.fullscreen_episode_name);
        artistName = (TextView) findViewById(R.id.fullscreen_artist_name);
        date = (TextView) findViewById(R.id.fullscreen_date);

        RecyclerView trackListRecyclerView = (RecyclerView) findViewById(R.id.fullscreen_tracklist_recycler_view);
        trackListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        trackListAdapter = new TrackListAdapter(trackList);
        trackListRecyclerView.setAdapter(trackListAdapter);

        findViewById(R.id.fullscreen_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the dashboard, which is still below this screen.
                finish();
            }
        });

        playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriskyApplication application = (FriskyApplication) getApplication();
                // The tap does not change the icon itself. The icon is only redrawn from the
                // item's state, when the player posts its MessageEvent.
                if (application.friskyMusicPlayer != null && application.nowPlayingSongDetails != null) {
                    application.friskyMusicPlayer.handleUserEventForEpisodeId(application.nowPlayingSongDetails);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so player events arrive only while this
        // screen is visible. The two calls must stay paired.
        EventBus.getDefault().register(this);
        // Drawn here rather than in onCreate: state changes while this screen was hidden were not
        // received, so it is redrawn each time it comes back.
        showNowPlayingSongDetails();
        // Favourites and search results carry no track list; an episode's is fetched here.
        FriskyMusicItem item = ((FriskyApplication) getApplication()).nowPlayingSongDetails;
        // Radio streams are never fetched for. An item that already has a list is not fetched
        // again each time the screen returns.
        if (item != null && !item.isRadioStream && (item.trackList == null || item.trackList.length == 0))
            getTrackListFromServer(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the register in onStart. Moving either call breaks the pairing.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriskyMusicPlayer.MessageEvent event) {
        // Delivered on the main thread because it touches views. Every event redraws everything,
        // including the track list.
        showNowPlayingSongDetails();
    }

    private void showNowPlayingSongDetails() {
        FriskyApplication application = (FriskyApplication) getApplication();
        FriskyMusicItem item = application.nowPlayingSongDetails;
        // Nothing is playing any more (for example after a logout), so there is nothing to show.
        if (item == null) {
            Logger.log(TAG, "No now playing item, closing full screen player");
            finish();
            return;
        }

        songTitle.setText(item.songTitle);
        artistName.setText(item.artistName);
        // The server time is preferred when present. If it cannot be parsed, the date shows as
        // empty rather than falling back to mProcessedDate.
        if (item.airStart != null && item.airStart.length() > 0)
            date.setText(Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", item.airStart));
        else
            date.setText(item.mProcessedDate);

        Picasso.with(this).load(item.imageUrl).into(episodeImage);

        showPlayPauseState(item);
        showTrackList(item);
    }

    /**
     * STOPPED shows play, BUFFERING and WAITING_FOR_URL show the spinner, PLAYING shows pause.
     */
    private void showPlayPauseState(FriskyMusicItem item) {
        // Any state not listed below falls to default and shows the pause icon.
        switch (item.episodeStreamingState) {
            case STOPPED: {
                playPauseIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                playPauseIcon.setImageResource(R.drawable.ic_play_miniplayer);
                break;
            }
            case BUFFERING:
            case WAITING_FOR_URL: {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // while the spinner shows.
                playPauseIcon.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                playPauseIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                playPauseIcon.setImageResource(R.drawable.ic_pause_miniplayer);
                break;
            }
        }
    }

    private void showTrackList(FriskyMusicItem item) {
        // Refilled in place because the adapter holds this same list. Null and blank names are
        // dropped.
        trackList.clear();
        if (item.trackList != null) {
            for (String trackName : item.trackList) {
                if (trackName != null && trackName.trim().length() > 0)
                    trackList.add(trackName);
            }
        }
        // The placeholder keeps the list from being empty.
        if (trackList.size() == 0)
            trackList.add(trackListNotAvailableText);
        trackListAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the fetched track list on the item and redraws; a failed or empty reply leaves
     * "Tracklist not available." in place.
     */
    private void getTrackListFromServer(final FriskyMusicItem item) {
        new NetworkingHelper(new TrackListDetailsRequest(this, item.episodeID)) {
            @Override
            public void serverResponseFromApi(ApiResponse response) {
                if (response.isSucess) {
                    try {
                        TracListResponse tracListResponse = MyJsonParser.parseClass(response.jsonResponse, TracListResponse.class);
                        // Only the first item is read. A missing data or items field, or an empty
                        // items list, throws here. The catch below then leaves the placeholder in
                        // place.
                        item.trackList = tracListResponse.data.items.get(0).episode.trackList;
                        // This redraws from the current now-playing item. A list fetched for an
                        // item that has since stopped playing is stored on that item but not
                        // shown.
                        showNowPlayingSongDetails();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.log(TAG, response.errorMessageToDisplay);
                }
            }
        };
    }
}
