/*
 * Shows trending mixes in the same two-column grid as the recently-added page, paging with a
 * continue token instead of an episode ID. onCreateView requests the first page. Each successful
 * reply appends its episodes to the inherited musicItemsList and rebuilds the shared adapter, with
 * the footer present only while the reply carries a prev link. When the page becomes visible, the
 * first page is fetched again; if its first episode differs from the one shown, the list is
 * cleared and replaced. After any reply a single connectivity subscription is registered on the
 * Dashboard activity, which reloads the first page when the network returns and the list is still
 * empty.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RecentlyAddedRes;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.TrendingMixesRequest;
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
 * Fragment3TrendingMixes: Contains List of Trending Mixes
 * ****************************************************************************************************************************
 */

public class Fragment3TrendingMixes extends Fragment2And3BaseFragment {

    private static final String TAG = "Fragment3TrendingMixes";
    /**
     * Sets whether the next adapter built shows the load-more footer; it comes from each reply's
     * prev link.
     */
    private boolean showLoadMoreBtn = true;
    /**
     * The continue_token value from the latest prev link. It is null until one arrives and is then
     * kept, so a reply without a prev link leaves the old token in place.
     */
    private String countinueToken = null;
    /**
     * Holds only the refresh request made on becoming visible, so that request alone is cancelled
     * when the page is hidden.
     */
    private NetworkingHelper networkingHelper;
    /**
     * The single connectivity listener; it is checked before subscribing so that replies do not
     * stack up listeners.
     */
    private Subscription connectivitySubscription;

    /**
     * Puts the values in the arguments Bundle under someInt and someTitle; this class does not
     * read them back.
     */
    public static Fragment3TrendingMixes newInstance(int someInt, String someTitle) {
        Fragment3TrendingMixes fragment = new Fragment3TrendingMixes();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no try around this setup, so a failure here propagates out of onCreateView.
        View theView = inflater.inflate(R.layout.pack2_dash_fragment1_radio, container, false);

        //Initilize
        initFragmentProgressBar(theView);
        initViewsToMake2by2grid(theView);
        initViewsToAddBottomLoadMoreBtn();
        //Hit Api
        hitTrendingMixesApi(null);

        return theView;
    }

    /**
     * On show, a non-empty list is checked against the server's first page. On hide, only the
     * pending refresh request is cancelled.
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
     * Fetches the first page with a null token and compares its first episode ID with the top of
     * musicItemsList. A different ID clears the list and rebuilds it without restoring the scroll,
     * which drops pages loaded earlier with load-more.
     */
    private void checkIfNewEpisodesAddedAtTop() {
        networkingHelper = new NetworkingHelper(new TrendingMixesRequest(getActivity(), null)) {
            @Override
            public void serverResponseFromApi(com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse response) {
                try {
                    // get(0) below needs a non-empty list. An empty reply makes its own get(0)
                    // throw, which the catch absorbs, and the list is kept.
                    if (response.isSucess && musicItemsList != null && musicItemsList.size() > 0) {
                        RecentlyAddedRes recentlyAddedRes = MyJsonParser.parseRecentlyAddedAndTrendingMixesRes(response.jsonResponse, RecentlyAddedRes.class);
                        if (recentlyAddedRes != null) {

                            FriskyMusicItem newlyReceivedItemTopOrFirst = new FriskyMusicItem(recentlyAddedRes.data.episodeItemArrayList.get(0));

                            if (newlyReceivedItemTopOrFirst.episodeID.equals(musicItemsList.get(0).episodeID)) {
                                Logger.log(TAG, "No update aviliable from server");
                            } else {
                                Logger.log(TAG, "Update aviliable from server");
                                // The list is cleared because parseResponseAndSetAdapter appends;
                                // without this the new first page would follow the old items.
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

    //Note: the continue token is NULL when the first page is requested
    //Here we also show the progressbar Hit Trending Mixes Api
    private void hitTrendingMixesApi(String continueTokenForApi) {
        // The spinner is shown and the helper is only constructed here; its reply hides the
        // spinner whether or not the call succeeded.
        showFragmentProgressBar();
        new NetworkingHelper(new TrendingMixesRequest(getActivity(), continueTokenForApi)) {
            @Override
            public void serverResponseFromApi(com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse response) {
                hideFragmentProgressBar();
                // The connectivity listener starts after every reply, failed ones included, so a
                // first load that failed offline is retried when the network returns.
                try {
                    //Now parse the data
                    parseResponseAndSetAdapter(response, true);
                    //Now listen for the network changes
                    listenForInterNetConnectivityStatus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    //now parse the data and Set adapter
    private void parseResponseAndSetAdapter(ApiResponse response, boolean isScrollNeedToRestore) {
        try {
            if (response.isSucess) {
                RecentlyAddedRes recentlyAddedRes = MyJsonParser.parseRecentlyAddedAndTrendingMixesRes(response.jsonResponse, RecentlyAddedRes.class);
                // Both links and prev are checked, so a reply without links hides the footer
                // instead of throwing.
                if (recentlyAddedRes.links != null && recentlyAddedRes.links.prev != null) {
                    //Grabbing the Countinue Token
                    countinueToken = decodeUrlToGetContinueToken(recentlyAddedRes.links.prev);
                    showLoadMoreBtn = true;
                } else {
                    Logger.log("Hide Load more btn");
                    showLoadMoreBtn = false;
                }

                //Converting EpisodeItem to FriskyMusicItem
                for (int i = 0; i < recentlyAddedRes.data.episodeItemArrayList.size(); i++) {
                    // Each episode is appended after the items already shown.
                    FriskyMusicItem itemTemp = new FriskyMusicItem(recentlyAddedRes.data.episodeItemArrayList.get(i));
                    musicItemsList.add(itemTemp);
                }
                //set adapter now
                updateTrendingMixesAdapter(isScrollNeedToRestore);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Now listen for the network changes and if the list is still empty then hit api to load the Trending Mixes
    private void listenForInterNetConnectivityStatus() {
        try {
            // The subscription goes into the Dashboard activity's composite, so it is unsubscribed
            // along with that composite.
            Dashboard theActivity = (Dashboard) getActivity();
            if (theActivity != null && theActivity.mCompositeSubscription != null
                    && (connectivitySubscription == null || connectivitySubscription.isUnsubscribed())) {
                // Results are observed on the main thread because the callback may start a request
                // and show the progress bar; only a connected signal with an empty list reloads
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
                                                hitTrendingMixesApi(null);
                                        }
                                    }
                                });
                theActivity.mCompositeSubscription.add(connectivitySubscription);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Decode the URL received from Api to grab the countinueToken
    private String decodeUrlToGetContinueToken(String encodedURL) {
        // Returns the decoded continue_token parameter, or null when the link has none.
        return Uri.parse(encodedURL).getQueryParameter("continue_token");
    }

    //set and update adapter
    private void updateTrendingMixesAdapter(boolean isScrollNeedToRestore) {
        //Grid view
        index = gridLayoutManager.findFirstVisibleItemPosition();
        // index and top record the first visible position and its offset below the top padding
        // before the adapter is swapped. Example: position 2 whose child top is 40, with padding
        // 8, gives top 32, and scrollToPositionWithOffset(2, 32) restores it.
        View v = recyclerView.getChildAt(0);
        // v will be null if the adapter is empty.
        top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());

        // A new adapter over the same list is built on every reply, with the footer flag taken
        // from the latest reply.
        fragment2and3CommonAdapter = new Fragment2and3CommonAdapter(this, musicItemsList);
        fragment2and3CommonAdapter.setWithFooter(showLoadMoreBtn);

        fragment2and3CommonAdapter.setCallback(new Fragment2and3CommonAdapter.Callbacks() {
            // With no token, a footer tap requests nothing and only writes a log line.
            @Override
            public void onClickLoadMore() {
                //Hit Trending Mixes Api
                if (countinueToken != null)
                    hitTrendingMixesApi(countinueToken);
                else
                    Logger.log("Hide load more btn");
            }

            @Override
            public void handleEpisodeItemClick(int position) {
                manageEpisodeItemClick(position, "Play_Trending_Mixes");
            }

            @Override
            public void handleMenuItemClick(int position) {
                handleMenuItemClickForPosition(position);
            }
        });
        recyclerView.setAdapter(fragment2and3CommonAdapter);

        //Check flag
        if (index != -1 && isScrollNeedToRestore) {
            // The scroll is restored only for page loads; the refresh passes false, and an index
            // of -1 (an empty grid) skips it.
            gridLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }
}
