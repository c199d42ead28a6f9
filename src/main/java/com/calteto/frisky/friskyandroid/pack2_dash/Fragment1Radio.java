/*
 * Shows the radio channels as a grid and keeps it current from two sources: a now-playing API
 * reply, requested when the view is created or the page becomes visible, and socket events
 * delivered on the main thread. Either source replaces the shared musicItemsList and calls
 * updateRadioAdapter, which rebuilds the adapter while keeping the scroll position. Taps come back
 * from the adapter through its Callbacks. A valid channel gets its stream URL from the activity's
 * radioStations list at the same index and is handed to the application's music player. After each
 * API reply, a connectivity listener asks the activity to fetch the station list again once the
 * network returns.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.RadioNowPlayingRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;

import io.andref.rx.network.RxNetwork;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class Fragment1Radio extends FragmentBase {
    private static final String TAG = "Fragment1Radio";
    /**
     * Set by updateRadioAdapter just before the adapter is replaced and used right after to
     * restore the scroll; an index of -1 means nothing was visible, so no restore is done.
     */
    int index = -1, top = -1;// for retaining scroll position if new data in recyclerview arrives
    /**
     * Becomes true only when setUserVisibleHint(true) arrives while the view already exists; it
     * stops onCreateView from making a second call and decides whether hitNowPlayingApi shows the
     * spinner.
     */
    private boolean isViewShown=false;

    private Fragment1RadioScreenAdapter fragment1RadioScreenAdapter;
    private Subscription connectivitySubscription;

    public Fragment1Radio() {
    }

    /**
     * The section number and title go into the arguments bundle under "someInt" and "someTitle",
     * so they are kept when the system re-creates the fragment.
     */
    public static Fragment1Radio newInstance(int sectionNumber, String title) {
        Fragment1Radio fragment = new Fragment1Radio();
        Bundle args = new Bundle();
        args.putInt("someInt", sectionNumber);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Dashboard.SocketData event) {
        // Events that arrive before the grid exists are dropped, and an empty or null list is
        // ignored, so a bad event never blanks the grid.
        if (recyclerView == null) return;
        if (event.updatedRadioItems != null && event.updatedRadioItems.size() > 0) {
            musicItemsList = event.updatedRadioItems;
            updateRadioAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pack2_dash_fragment1_radio, container, false);
        initFragmentProgressBar(rootView);
        initViewsToMake2by2grid(rootView);
        
        // If setUserVisibleHint already requested data for a visible view, this duplicate call is
        // skipped; otherwise this is the first load.
        if (!isViewShown) {
            hitNowPlayingApi();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    // OPTIONAL - this will be triggered in the frag before on create view
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible has an effect, and hiding leaves the flag as it is. With no view
        // yet, the flag is cleared so that onCreateView makes the call instead.
        if (isVisibleToUser) {
            if (getView() != null) {
                isViewShown = true;
                hitNowPlayingApi();
            } else {
                isViewShown = false;
            }
        }
    }

    private void hitNowPlayingApi() {
        // The spinner appears only on the onCreateView path; a refresh triggered by becoming
        // visible updates without it.
        if (!isViewShown) {
            showFragmentProgressBar();
        }
        RadioNowPlayingRequest radioNowPlayingRequest = new RadioNowPlayingRequest(getActivity());
        NetworkingHelper networkingHelper = new NetworkingHelper(radioNowPlayingRequest) {
            @Override
            public void serverResponseFromApi(ApiResponse responseToHandle) {
                // The spinner is hidden before parsing, so a failed request or a parse exception
                // still removes it.
                hideFragmentProgressBar();
                try {
                    if (responseToHandle.isSucess) {
                        musicItemsList = MyJsonParser.parseRadioResponse(responseToHandle.jsonResponse);
                        // An empty parse result leaves the current grid in place.
                        if (musicItemsList.size() > 0) {
                            updateRadioAdapter();
                        }
                    } else {
                        responseToHandle.errorMessageToDisplay = "Please check your internet connection!";
                    }
                    // Runs after both success and failure; the connectivity listener is added once
                    // and again after the activity's pause has removed it.
                    listenForInterNetConnectivityStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private void listenForInterNetConnectivityStatus() {
        try {
            final Dashboard mDashboard = (Dashboard) getActivity();
            // Subscribes only when no live subscription exists, so repeated replies do not stack
            // listeners. Adding it to the activity's composite ties its lifetime to the activity.
            if (mDashboard != null  && mDashboard.mCompositeSubscription != null
                    && (connectivitySubscription == null || connectivitySubscription.isUnsubscribed())) {
                connectivitySubscription = RxNetwork.connectivityChanges(mDashboard, mDashboard.mConnectivityManager)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isConnected) {
                                // Runs on every change to connected, but re-fetches only while the
                                // activity has no station list.
                                if (isConnected && mDashboard.radioStations == null) {
                                    //In case we get null channelIds from server
                                    mDashboard.getRadioStationsFromServer();
                                }
                            }
                        });
                mDashboard.mCompositeSubscription.add(connectivitySubscription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRadioAdapter() {
        // Example: item 4 is first visible, and its view top is 30 px with 10 px of top padding.
        // Then index is 4 and top is 20, and the scroll below puts item 4 back 20 px from the
        // padded edge.
        index = gridLayoutManager.findFirstVisibleItemPosition();
        View v = recyclerView.getChildAt(0);
        top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());

        // A new adapter is created on every update rather than notifying the old one, so the click
        // callback has to be attached again each time.
        fragment1RadioScreenAdapter =new Fragment1RadioScreenAdapter(this, musicItemsList);
        recyclerView.setAdapter(fragment1RadioScreenAdapter);
        fragment1RadioScreenAdapter.setCallback(new Fragment1RadioScreenAdapter.Callbacks() {

            @Override
            public void handleRadioItemClick(int position) {
                // Rows that are out of range, null or have no episodeID fall through to the
                // bad-channel dialog.
                if (musicItemsList != null && musicItemsList.size() > position && musicItemsList.get(position) != null
                        && musicItemsList.get(position).episodeID != null) {
                    handleWhenRadioItemClicked(position);
                } else {
                    Dashboard mDashboard = ((Dashboard) getActivity());
                    if (mDashboard != null) {
                        mDashboard.showBadChannelDialog();
                    }
                }
            }

            @Override
            public void handleMenuItemClick(int position) {
                // Menu taps on rows that fail these checks are ignored.
                if (musicItemsList != null && musicItemsList.size() > position && musicItemsList.get(position) != null
                        && musicItemsList.get(position).episodeID != null) {
                    handleMenuItemClickForPosition(position);//call base class method
                }
            }
        });
        if (index != -1)
            gridLayoutManager.scrollToPositionWithOffset(index, top);
    }

    private void handleWhenRadioItemClicked(int position) {
        if (getActivity() == null) return;
        Dashboard mDashboard = (Dashboard) getActivity();
        String radioUrl = null;
        // The stream URL is taken from radioStations at the same position as the grid item, so the
        // two lists are matched by index. If the station list is null or too short, radioUrl stays
        // null and the tap does nothing.
        if (mDashboard.radioStations != null && mDashboard.radioStations.size() > position) {
            radioUrl = mDashboard.radioStations.get(position).getRadioUrl();

        }

        if (radioUrl != null && musicItemsList != null && musicItemsList.size() > position) {
            FriskyMusicItem musicObject = musicItemsList.get(position);
            // The URL is written into the shared list item itself, so the player receives an item
            // that carries its stream address.
            musicObject.episodeStreamUrl = radioUrl;
            FriskyApplication friskyApplication = ((FriskyApplication) mDashboard.getApplication());
            try {
                // A hit is sent only when this channel is currently stopped; for channel "chill"
                // the category is "Play_CHILL". The catch keeps a tracking failure from blocking
                // playback below.
                if (mDashboard.mTracker != null && (friskyApplication.getTheAudioStreamingStateForRadioItem(musicObject.channelName) == AudioStreamingState.STOPPED)) {
                    //CategoryName -> Play_channelName ; Action-> Play
                    String trackCategory = "Play_" + musicObject.channelName.toUpperCase();

                    mDashboard.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(trackCategory)
                                    .setAction("Play")
                                    .build()
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (friskyApplication.friskyMusicPlayer != null) {
                friskyApplication.friskyMusicPlayer.handleUserEventForEpisodeId(musicObject);
            }
        }
    }
}
