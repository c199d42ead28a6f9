/*
 * Shows recently added podcast episodes in a two-column grid that grows page by page through a
 * load-more row at the bottom. onCreateView requests the first page. Each reply is parsed and its
 * episodes are appended as FriskyMusicItem objects to the inherited musicItemsList, which a newly
 * built Fragment2and3CommonAdapter then shows. The prev link of each reply supplies the before
 * value used for the next page and decides whether the footer appears. When the page becomes
 * visible, the first page is fetched again and replaces the list if its top episode changed. A
 * connectivity subscription reloads the first page once the network returns while the list is
 * still empty.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RecentlyAddedRes;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.RecentlyAddedRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.Logger;

import io.andref.rx.network.RxNetwork;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * ****************************************************************************************************************************
 * Fragment2RecentlyAdded: Contains list of Recently Added Podcast
 * ****************************************************************************************************************************
 */
public class Fragment2RecentlyAdded extends Fragment2And3BaseFragment {

    private static final String TAG = "Fragment2RecentlyAdded";
    /**
     * Value of the before query parameter from the latest prev link, used as the cursor for the
     * next page; a reply without a prev link leaves the old value in place.
     */
    private String lastEpisodeId;
    /**
     * Sets whether the next adapter built gets its load-more footer; it is cleared when a reply
     * carries no prev link.
     */
    private boolean showLoadMoreBtn = true;
    /**
     * Holds only the top-of-list refresh request, so that request is the one cancelled when the
     * page is hidden; page loads are not stored here.
     */
    private NetworkingHelper networkingHelper;
    /**
     * The single connectivity listener; it is checked before subscribing so that replies arriving
     * one after another do not stack up listeners.
     */
    private Subscription connectivitySubscription;

    /**
     * Puts the values in the arguments Bundle under someInt and someTitle; this class does not
     * read them back.
     */
    public static Fragment2RecentlyAdded newInstance(int someInt, String someTitle) {
        Fragment2RecentlyAdded fragment = new Fragment2RecentlyAdded();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress bar, the grid and the footer support are set up by inherited helpers before
        // the first request, so its reply finds recyclerView and gridLayoutManager ready.
        View theView = inflater.inflate(R.layout.pack2_dash_fragment1_radio, container, false);
        // Any failure here, OutOfMemoryError included, is printed and the inflated view is still
        // returned, possibly with no content.
        try {
            //Initilize
            initFragmentProgressBar(theView);
            initViewsToMake2by2grid(theView);
            initViewsToAddBottomLoadMoreBtn();
            //Hit Api
            hitRecentlyAddedApi(null);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return theView;
    }

    /**
     * On show, a non-empty list is checked against the server's first page. On hide, only the
     * pending refresh request is cancelled, not a page load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //execute code when visible
        if (isVisibleToUser) {
            Logger.log(TAG, "is Visible now");
            if (musicItemsList != null && musicItemsList.size() > 0)
                checkIfNewEpisodesAddedAtTop();
        } else {
            Logger.log(TAG, "is GONE now");
            if (networkingHelper != null)
                networkingHelper.cancelCurrentRunningRequest();
        }
    }

    /**
     * Requests the first page again with a null cursor and compares only its first episode ID with
     * the top of musicItemsList. Equal IDs keep the list. A different ID clears the list and
     * rebuilds it from this reply without restoring the scroll, so pages loaded earlier with
     * load-more are dropped.
     */
    private void checkIfNewEpisodesAddedAtTop() {
        networkingHelper = new NetworkingHelper(new RecentlyAddedRequest(getActivity(), null)) {
            @Override
            public void serverResponseFromApi(com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse response) {
                try {
                    // The list is checked again in the reply because get(0) below needs an item.
                    // An empty reply makes its own get(0) throw, which the catch absorbs, and the
                    // list stays as it is.
                    if (response.isSucess && musicItemsList != null && musicItemsList.size() > 0) {
                        RecentlyAddedRes recentlyAddedRes = MyJsonParser.parseRecentlyAddedAndTrendingMixesRes(response.jsonResponse, RecentlyAddedRes.class);
                        if (recentlyAddedRes != null) {

                            FriskyMusicItem newlyReceivedItemTopOrFirst = new FriskyMusicItem(recentlyAddedRes.data.episodeItemArrayList.get(0));

                            if (newlyReceivedItemTopOrFirst.episodeID.equals(musicItemsList.get(0).episodeID)) {
                                Logger.log(TAG, "No update aviliable from server");
                            } else {
                                Logger.log(TAG, "Update aviliable from server");
                                // The list is cleared first because parseResponseAndSetAdapter
                                // appends; without this the new first page would land after the
                                // old items.
                                musicItemsList.clear();
                                //Set Adapter
                                parseResponseAndSetAdapter(response, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //Note: lastEpisodeIdForApi is NULL when the first page is requested
    //Here we also show the progressbar
    //Hit Recently Added Podcast Api
    private void hitRecentlyAddedApi(String lastEpisodeIdForApi) {
        // The spinner is shown and the helper is only constructed here; the reply arrives in
        // serverResponseFromApi, which hides the spinner whether or not the call succeeded.
        showFragmentProgressBar();
        new NetworkingHelper(new RecentlyAddedRequest(getActivity(), lastEpisodeIdForApi)) {
            @Override
            public void serverResponseFromApi(com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse response) {
                hideFragmentProgressBar();
                // The connectivity listener is started after every reply, failed ones included, so
                // a first load that failed offline is retried once the network returns; its own
                // guard keeps it to one listener.
                try {
                    //Now parse the response and Set adapter now
                    parseResponseAndSetAdapter(response, true);
                    //Now listen for the network changes
                    listenForInterNetConnectivityStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //Now parse the response and Set adapter now
    private void parseResponseAndSetAdapter(ApiResponse response, boolean isScrollNeedToRestore) {
        try {
            // A failed reply leaves the list, the cursor and the adapter unchanged.
            if (response.isSucess) {
                RecentlyAddedRes recentlyAddedRes = MyJsonParser.parseRecentlyAddedAndTrendingMixesRes(response.jsonResponse, RecentlyAddedRes.class);

                //Grabbing the Last Episode Id for the next page
                if (recentlyAddedRes.links.prev != null) {
                    // Example: a prev link whose query holds before=abc sets lastEpisodeId to abc,
                    // and the next load-more request passes abc.
                    lastEpisodeId = decodeUrlToGetLastEpisodeId(recentlyAddedRes.links.prev);
                    showLoadMoreBtn = true;
                } else
                    showLoadMoreBtn = false;

                //Converting EpisodeItem to FriskyMusicItem
                for (int i = 0; i < recentlyAddedRes.data.episodeItemArrayList.size(); i++) {
                    // Each episode is appended, so a load-more page follows the items already
                    // shown; a caller that wants a fresh list must clear it first.
                    FriskyMusicItem itemTemp = new FriskyMusicItem(recentlyAddedRes.data.episodeItemArrayList.get(i));
                    musicItemsList.add(itemTemp);
                }

                //Set Adapter
                updateRecentlyAddedAdapter(isScrollNeedToRestore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Now listen for the network changes and if the list is still empty then hit api to load the Recently Added Podcasts
    private void listenForInterNetConnectivityStatus() {
        try {
            // The subscription is added to the Dashboard activity's composite, so it is
            // unsubscribed together with the activity's other subscriptions when that composite
            // is.
            Dashboard theActivity = (Dashboard) getActivity();
            if (theActivity != null && theActivity.mCompositeSubscription != null
                    && (connectivitySubscription == null || connectivitySubscription.isUnsubscribed())) {
                // Results are observed on the main thread because the callback may start a request
                // and show the progress bar. Only a connected signal with an empty list reloads
                // page one.
                connectivitySubscription =
                        RxNetwork.connectivityChanges(theActivity, theActivity.mConnectivityManager)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean bool_Connected) {
                                        //Internet Connected
                                        if (bool_Connected) {
                                            //Reload if nothing has been loaded yet
                                            if (musicItemsList == null || musicItemsList.size() <= 0)
                                                hitRecentlyAddedApi(null);
                                        }
                                    }
                                });
                theActivity.mCompositeSubscription.add(connectivitySubscription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Set and Update Adapter
    private void updateRecentlyAddedAdapter(boolean isScrollNeedToRestore) {
        //Grid view
        index = gridLayoutManager.findFirstVisibleItemPosition();
        // index and top (inherited fields) record the first visible position and its pixel offset
        // below the top padding before the adapter is swapped. Example: position 4 whose child top
        // is 120, with padding 16, gives top 104, and scrollToPositionWithOffset(4, 104) puts it
        // back.
        View v = recyclerView.getChildAt(0);
        // v will be null if the adapter is empty.
        top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());

        // A new adapter over the same list is built on every reply instead of notifying the old
        // one, with the footer flag taken from the latest reply.
        fragment2and3CommonAdapter = new Fragment2and3CommonAdapter(this, musicItemsList);
        fragment2and3CommonAdapter.setWithFooter(showLoadMoreBtn);

        fragment2and3CommonAdapter.setCallback(new Fragment2and3CommonAdapter.Callbacks() {
            // The footer asks for the next page only when a cursor is known; otherwise a tap does
            // nothing.
            @Override
            public void onClickLoadMore() {
                //Hit Recently Added Podcast Api
                if (lastEpisodeId != null)
                    hitRecentlyAddedApi(lastEpisodeId);
            }

            @Override
            public void handleEpisodeItemClick(int position) {
                manageEpisodeItemClick(position, "Play_Recently_Added");
            }

            @Override
            public void handleMenuItemClick(int position) {
                handleMenuItemClickForPosition(position);
            }
        });
        recyclerView.setAdapter(fragment2and3CommonAdapter);

        //Check flag
        if (index != -1 && isScrollNeedToRestore) {
            // The scroll is restored only for page loads. The top refresh passes false, and an
            // index of -1 (an empty grid) skips it.
            gridLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }

    //Decode the URL received from Api to grab the Last Episode ID
    private String decodeUrlToGetLastEpisodeId(String encodedURL) {
        // Returns the decoded before parameter of the prev link, or null when the link has none.
        return Uri.parse(encodedURL).getQueryParameter("before");
    }
}
