/*
 * Shows the My Frisky tab: two rows that open the favourites and offline sets screens as child
 * fragments, and a list of recently played episodes read from the local database. The list gets a
 * new adapter when the view is created and each time the tab becomes visible. When the database
 * yields nothing, the list and its header are hidden. While started, the fragment listens on the
 * EventBus for player updates and rebinds every row, so each row's play, pause or progress look
 * follows the player. Row taps come back through the adapter's callbacks and go either to the
 * share pop-up or to playback after network, login and subscription checks.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyMusicPlayer;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.DashBoardBase;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.SpacesItemDecoration;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.MyFavsFragment;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSetsFragment;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Fragment4MyFriskyAndRecentlyPlyedScreen  extends Fragment {

    private static final String TAG = "Fragment4MyFriskyAndRecentlyPlyedScreen";

    private RecyclerView recentlyPlayedRecyclerView;
    private RelativeLayout myFriskyContainer;
    private RelativeLayout myFavsRl, offlineSetsRl;
    /**
     * Same list object the adapter holds; replaced on every reload, and its size bounds the tapped
     * positions accepted and the rows refreshed by updateAllEpisodes.
     */
    private List<RecentlyPlayedItem> recentlyPlyedItems;
    private TextView recentlyPlayedHeader;

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so player events sent while stopped are
        // missed; the refresh on the next line brings rows up to date on return.
        EventBus.getDefault().register(this);
        updateAllEpisodes();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriskyMusicPlayer.MessageEvent event) {
        try {
            // Events about radio streams are skipped because every item loaded by the manager has
            // isRadioStream set to false. Any exception, such as a null friskyMusicItemUpdated, is
            // caught and printed.
            if (!event.friskyMusicItemUpdated.isRadioStream) {
                updateAllEpisodes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebinds every row so the adapter reads each episode's current streaming state from the
     * application again; the list is not reloaded from the database, and a null or empty list does
     * nothing.
     */
    public void updateAllEpisodes() {
        try {
            if (recentlyPlyedItems != null && recentlyPlyedItems.size() > 0) {
                for (int i = 0; i < recentlyPlyedItems.size(); i++) {
                    try {
                        // Checked on each pass because the view or adapter may not exist yet; a
                        // failure on one row is printed and the loop moves to the next.
                        if (recentlyPlayedRecyclerView != null && recentlyPlayedRecyclerView.getAdapter() != null)
                            recentlyPlayedRecyclerView.getAdapter().notifyItemChanged(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the fragment becomes visible, selects its menu in the dashboard, removes any child
     * fragment shown on top and reloads the recently played list.
     *
     * @param isVisibleToUser whether the fragment is visible
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                Logger.log(TAG, "is Visible now");
                if (getActivity() != null) {
                    // The cast assumes the host is a Dashboard; any other host throws, and the
                    // catch below then also skips the reload.
                    Dashboard dashboardActivity = (Dashboard) getActivity();
                    int indexOfTappedMenu = DashBoardBase.TAB_MY_FRISKY;
                    dashboardActivity.selectMenu(indexOfTappedMenu);
                    dashboardActivity.removeFragmentAtTopIfPresent(getChildFragmentManager());
                }
                // Reloads from the database each time the tab is shown, so items saved since the
                // last load appear; before onCreateView the recycler view is null and this does
                // nothing.
                setAdapterToRecentlyPlyedRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts someInt and someTitle in the argument bundle under keys of the same names, so they
     * survive the fragment being recreated.
     */
    public static Fragment4MyFriskyAndRecentlyPlyedScreen newInstance(int someInt, String someTitle) {
        Fragment4MyFriskyAndRecentlyPlyedScreen fragmentFirst = new Fragment4MyFriskyAndRecentlyPlyedScreen();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment4_myfrisky_layout, container, false);
        initViews(view);
        return view;
    }

    /**
     * Re-selects the My Frisky tab and pops the whole child back stack, including its first entry,
     * so an open favourites or offline sets screen closes. A null activity or a host other than
     * Dashboard throws, which is caught and printed.
     */
    public void handleMyFriskyMenuTap() {
        try {
            ((Dashboard) getActivity()).selectMenu(DashBoardBase.TAB_MY_FRISKY);
            getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews(View view) {
        recentlyPlayedHeader = (TextView) view.findViewById(R.id.recently_played_tv);
        myFriskyContainer = (RelativeLayout) view.findViewById(R.id.myfrisky_container);
        myFavsRl = (RelativeLayout) view.findViewById(R.id.row1_myfavs);
        offlineSetsRl = (RelativeLayout) view.findViewById(R.id.row2_offline);

        //set onclick listener for the MyFavs row
        myFavsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexOfMyFavsFragment = 2;
                Fragment fragmentMyFavs = MyFavsFragment.newInstance(indexOfMyFavsFragment, "");
                // Replaces the content of fragment4_container and goes on the child back stack, so
                // Back or handleMyFriskyMenuTap returns to the list; the offline sets row below
                // follows the same pattern.
                getChildFragmentManager().beginTransaction().replace(R.id.fragment4_container, fragmentMyFavs).addToBackStack(null).commit();
            }
        });

        offlineSetsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int indexOfOfflineLibraryFragment = 3;
                Fragment fragmentOfflineSets= OfflineSetsFragment.newInstance(indexOfOfflineLibraryFragment, "");
                getChildFragmentManager().beginTransaction().replace(R.id.fragment4_container, fragmentOfflineSets).addToBackStack(null).commit();
            }
        });

        // init recyclerview
        recentlyPlayedRecyclerView = (RecyclerView) view.findViewById(R.id.recently_plyed_recycler_view);
        recentlyPlayedRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recentlyPlayedRecyclerView.setLayoutManager(mLayoutManager);
        recentlyPlayedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recentlyPlayedRecyclerView.setHasFixedSize(true);
        recentlyPlayedRecyclerView.addItemDecoration(new SpacesItemDecoration(20));

        // Fills the list as soon as the views exist, since setUserVisibleHint may have run earlier
        // while the recycler view was still null.
        setAdapterToRecentlyPlyedRecyclerView();
    }

    /**
     * Loads up to ten newest items through RecentlyPlayedItemsManager and attaches a fresh adapter
     * on every call; a null result, as returned when the read fails, counts as empty.
     */
    public void setAdapterToRecentlyPlyedRecyclerView() {
        try {
            if (recentlyPlayedRecyclerView != null) {
                recentlyPlyedItems = RecentlyPlayedItemsManager.getInstance().getRecentlyPlayedItemsFromDataBase(getContext());
                if (recentlyPlyedItems == null || recentlyPlyedItems.size() == 0) {
                    recentlyPlayedHeader.setVisibility(View.GONE);
                    recentlyPlayedRecyclerView.setVisibility(View.GONE);
                } else {
                    recentlyPlayedHeader.setVisibility(View.VISIBLE);
                    recentlyPlayedRecyclerView.setVisibility(View.VISIBLE);
                    RecentlyPlayedItemsAdapter recentlyPlayedItemsAdapter = new RecentlyPlayedItemsAdapter(recentlyPlyedItems, this);
                    // Both handlers receive a row position and check it against recentlyPlyedItems
                    // before use.
                    recentlyPlayedItemsAdapter.setCallback(new RecentlyPlayedItemsAdapter.Callbacks() {
                        @Override
                        public void onOptionnsMenuClicked(int position) {
                            handleMenuItemClickForPosition(position);
                        }

                        @Override
                        public void handleEpisodeItemClick(int position) {
                            manageEpisodeItemClickForFavorite(position);
                        }
                    });
                    recentlyPlayedRecyclerView.setAdapter(recentlyPlayedItemsAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the tapped item in the application's friskyMusicItemToShare field before asking the
     * dashboard to show its pop-up menu; out-of-range positions and null items are ignored.
     */
    private void handleMenuItemClickForPosition(int position) {
        if (getActivity() == null) {
            return;
        }
        try {
            if (recentlyPlyedItems != null && recentlyPlyedItems.size() > position) {
                FriskyMusicItem friskyMusicItemToWorkUpon = recentlyPlyedItems.get(position);
                if (friskyMusicItemToWorkUpon != null) {
                    Dashboard dashboard = (Dashboard) getActivity();
                    ((FriskyApplication) dashboard.getApplication()).friskyMusicItemToShare = friskyMusicItemToWorkUpon;
                    dashboard.showPopUpMenuWithAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in this order: no network and no saved file shows the no-connection dialog; a
     * logged-out user goes to login; a logged-in user without subscription goes to the
     * subscription screen; otherwise an item with an episodeID is handed to the player.
     */
    private void manageEpisodeItemClickForFavorite(int position) {
        if (getActivity() == null) {
            return;
        }

        Dashboard dashboard = (Dashboard) getActivity();

        if (recentlyPlyedItems != null && recentlyPlyedItems.size() > position) {


            boolean isOfflineEpisodeEntry = false;
            FriskyMusicItem friskyMusicItem = recentlyPlyedItems.get(position);
            // A non-null fileNameSaved counts as a downloaded entry.
            if (friskyMusicItem != null && friskyMusicItem.fileNameSaved != null) {
                isOfflineEpisodeEntry = true;
            }


            // Without a network only a downloaded episode plays; the others get the dialog.
            if (!Utilities.isNetworkConnected(getActivity()) && !isOfflineEpisodeEntry) {
                dashboard.showNoInternetConnectionDialog();
                return;
            }


            if (UserSessionManager.getInstance().isUserAlreadyLoggedIn(getActivity())) {
                if (UserSessionManager.getInstance().isSubscribedUser(getActivity())) {
                    if (friskyMusicItem != null && friskyMusicItem.episodeID != null) {
                        FriskyApplication friskyAppClass = (FriskyApplication) getActivity().getApplication();
                        // Send to analytics the play action of this episode (item in the recently played list)
                        if (dashboard.mTracker != null) {
                            AudioStreamingState audioStreamingStateForThisEpisode = friskyAppClass.getTheAudioStreamingStateForThisEpisode(friskyMusicItem.episodeID);
                            // Counted only when the episode is STOPPED before the tap, so taps on
                            // a playing or buffering episode send no event; the state is read
                            // before the player handles the tap.
                            if (audioStreamingStateForThisEpisode == AudioStreamingState.STOPPED) {
                                dashboard.mTracker.send(new HitBuilders.EventBuilder().setCategory("Play_Recently_Played").setAction("Play").build());
                            }
                        }
                        // With no player the tap does nothing more, after any analytics event was
                        // already sent.
                        if (friskyAppClass.friskyMusicPlayer != null)
                            friskyAppClass.friskyMusicPlayer.handleUserEventForEpisodeId(friskyMusicItem);
                    }
                } else {
                    startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
                }
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    /**
     * Sets the top margin to topMargin and the left, right and bottom margins to 0. The layout
     * params must be RelativeLayout.LayoutParams; otherwise the cast throws and is caught, leaving
     * the layout unchanged.
     */
    public void setTopMarginForMainContainer(int topMargin) {
        try {
            if (myFriskyContainer != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myFriskyContainer.getLayoutParams();
                params.setMargins(0, topMargin, 0, 0);
                myFriskyContainer.setLayoutParams(params);
                myFriskyContainer.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
