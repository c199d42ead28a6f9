/*
 * Shows the sets saved for offline play, loaded from the database through OfflineSetsManager in
 * onCreate and again in onResume. Between onStart and onStop it receives two EventBus events on
 * the main thread: player messages redraw every row, and download progress redraws one row. A left
 * swipe asks for confirmation; a yes removes the set from the database and the shared list, while
 * a no or a cancel rebuilds the adapter so the swiped row comes back. The play icon works only for
 * logged-in subscribers and otherwise opens login or subscription, and the menu icon hands the set
 * to the dashboard's share pop-up.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyMusicPlayer;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.DashBoardBase;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.SpacesItemDecoration;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OfflineSetsFragment extends Fragment {

    private static final String TAG = "SearchFragment";

    private RecyclerView offlineSetsRecyclerView;

    /**
     * The adapter is given this same list object, so in-place edits here, such as removals and
     * download percentages, are what it draws; onResume replaces the list with a fresh query
     * result.
     */
    private List<OfflineSet> offlineItemsList;
    private OfflineSetsAdapter mAdapter;

    private RelativeLayout emptyFavsRl;
    private ImageView emptyOfflineImg;
    private TextView emptyText1;
    private TextView emptyText2;
    private RelativeLayout mainLayout;

    public OfflineSetsFragment() {

    }

    public static OfflineSetsFragment newInstance(int someInt, String someTitle) {
        OfflineSetsFragment fragment = new OfflineSetsFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        fragment.setArguments(args);
        return fragment;
    }

    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events posted while the fragment is stopped are
        // not received; onResume, which runs after this, reloads the list from the database.
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriskyMusicPlayer.MessageEvent event) {
        try {
            //Only episode updates, not the radio stream, need the rows refreshed.
            if (!event.friskyMusicItemUpdated.isRadioStream) {
                updateAllEpisodes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadprogressEvent(DownloadprogressEvent downloadprogressEvent) {
        try {
            if (offlineSetsRecyclerView != null && offlineSetsRecyclerView.getAdapter() != null) {

                // Matches the episode id ignoring case; -1 means the progress is for a set not in
                // this list, and the event is then ignored.
                int positionOfSetWitId = getPositionOfSetWitId(downloadprogressEvent.episodeId);
                if (positionOfSetWitId != -1) {
                    // Stores the percentage on the list item and rebinds only that row, although
                    // the bind itself reads the figure it shows from the download manager.
                    offlineItemsList.get(positionOfSetWitId).downloadPercentage = downloadprogressEvent.progress;
                    offlineSetsRecyclerView.getAdapter().notifyItemChanged(positionOfSetWitId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends one notifyItemChanged per index so that every row rebinds its play, pause or buffering
     * icon; change animations are turned off in initViews, so these updates redraw without a
     * cross-fade.
     */
    public void updateAllEpisodes() {
        try {

            if (offlineItemsList != null && offlineItemsList.size() > 0) {
                for (int i = 0; i < offlineItemsList.size(); i++) {
                    try {
                        if (offlineSetsRecyclerView != null && offlineSetsRecyclerView.getAdapter() != null) {
                            offlineSetsRecyclerView.getAdapter().notifyItemChanged(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists, so initViews can build the adapter from it straight away.
        offlineItemsList = OfflineSetsManager.getInstance().getAllOfflineSetsFromDatabase(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myfavs_layout, container, false);

        initViews(view);

        return view;
    }

    /**
     * Linear search in which the first match wins; it returns -1 when nothing matches or when the
     * list is null.
     */
    private int getPositionOfSetWitId(String episodeID) {
        if (offlineItemsList != null) {
            for (int i = 0; i < offlineItemsList.size(); i++) {
                if (offlineItemsList.get(i).episodeID.equalsIgnoreCase(episodeID))
                    return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // On the first resume the view was just built from onCreate's load, but the list is
            // still queried again and the adapter replaced, which also picks up sets added or
            // removed in the database while the fragment was away.
            if (getActivity() != null && offlineSetsRecyclerView != null) {
                offlineItemsList = OfflineSetsManager.getInstance().getAllOfflineSetsFromDatabase(getActivity());
                setAdapterToOfflineSetsRecyclerView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews(View view) {

        emptyFavsRl = (RelativeLayout) view.findViewById(R.id.empty_favs_rl);
        emptyOfflineImg = (ImageView) view.findViewById(R.id.image);
        emptyText1 = (TextView) view.findViewById(R.id.info1);
        emptyText2 = (TextView) view.findViewById(R.id.info2);

        emptyOfflineImg.setImageResource(R.drawable.ic_download_large);
        emptyText1.setText("Never be without your music.");
        emptyText2.setText("Play music even without an internet connection. \nYour downloaded sets will appear here.");
        emptyFavsRl.setVisibility(View.GONE);

        //prevent click from going behind
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        offlineSetsRecyclerView = (RecyclerView) view.findViewById(R.id.myfav_recycler_view);
        offlineSetsRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        offlineSetsRecyclerView.setLayoutManager(mLayoutManager);
        offlineSetsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        offlineSetsRecyclerView.setHasFixedSize(true);
        int spacingInPixels = 25;
        offlineSetsRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));


        try {
            RecyclerView.ItemAnimator itemAnimator =
                    offlineSetsRecyclerView.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            offlineSetsRecyclerView.getItemAnimator().setChangeDuration(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The host activity must be a Dashboard or this cast throws ClassCastException; the cast
        // is needed for the tab highlight and the header height.
        Dashboard activity = (Dashboard) getActivity();
        activity.selectMenu(DashBoardBase.TAB_OFFLINE_SETS);
        setPaddingToFriskyRecyclerView(activity.headerHeight);


        setAdapterToOfflineSetsRecyclerView();

        // Only left swipes are enabled, and returning false from onMove refuses drags.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {

                    // The position is captured when the swipe finishes and used later by the
                    // dialog's yes branch; until an answer arrives, the row stays swiped out of
                    // view.
                    showAlert(viewHolder.getAdapterPosition());
                }
            }
        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(offlineSetsRecyclerView);
    }

    private void showAlert(final int position) {
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Delete set from list?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The position was taken when the swipe happened, so it is checked against the
                // current list size before use.
                if (mAdapter != null && offlineItemsList != null && offlineItemsList.size() > position) {
                    // The order matters: the database entry is removed using the item before it is
                    // dropped from the list, and then the adapter is told the exact index so the
                    // rows below shift up without a full rebind.
                    OfflineSetsManager.getInstance().removehisEpisodeFromOfflineSets(getActivity(), offlineItemsList.get(position));
                    offlineItemsList.remove(position);
                    mAdapter.notifyItemRemoved(position);
                    if (offlineItemsList.isEmpty())
                        emptyFavsRl.setVisibility(View.VISIBLE);
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Rebuilding the adapter rebinds every row, which brings the swiped-away row back
                // into place.
                setAdapterToOfflineSetsRecyclerView();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setAdapterToOfflineSetsRecyclerView();
            }
        }).show();
    }

    private void setAdapterToOfflineSetsRecyclerView() {

        // When the list is empty the empty-state view is shown and the list is emptied.
        if (offlineItemsList == null || offlineItemsList.size() == 0) {
            emptyFavsRl.setVisibility(View.VISIBLE);
            offlineSetsRecyclerView.setAdapter(null);
        } else {
            emptyFavsRl.setVisibility(View.GONE);
            // A new adapter is made over the same list on each call, and mAdapter is replaced, so
            // showAlert notifies whichever adapter was set last.
            mAdapter = new OfflineSetsAdapter(offlineItemsList, this);

            mAdapter.setCallback(new OfflineSetsAdapter.Callbacks() {
                @Override
                public void onOptionnsMenuClicked(int position) {
                    handleMenuItemClickForPosition(position);
                }

                @Override
                public void handleEpisodeItemClick(int position) {
                    manageEpisodeItemClickForFavorite(position);
                }
            });

            offlineSetsRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Stores the chosen set in the application's friskyMusicItemToShare field first and then asks
     * the dashboard to show its pop-up menu; out-of-range positions and any exception are
     * swallowed.
     */
    private void handleMenuItemClickForPosition(int position) {
        try {
            if (offlineItemsList != null && offlineItemsList.size() > position) {
                FriskyMusicItem episodeToShare = offlineItemsList.get(position);
                if (episodeToShare != null) {
                    Dashboard activity = (Dashboard) getActivity();
                    ((FriskyApplication) activity.getApplication()).friskyMusicItemToShare = episodeToShare;
                    activity.showPopUpMenuWithAnimation();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in this order: a logged-out user goes to LoginActivity, a logged-in user
     * without a subscription goes to SubscriptionActivity with a slide-up transition, and only a
     * subscriber reaches the player. The player receives the whole item and is skipped when the
     * application has none.
     */
    public void manageEpisodeItemClickForFavorite(int position) {
        if (getActivity() == null)
            return;
        if (UserSessionManager.getInstance().isUserAlreadyLoggedIn(getActivity())) {
            if (UserSessionManager.getInstance().isSubscribedUser(getActivity())) {
                if (offlineItemsList != null && offlineItemsList.size() > position) {
                    FriskyMusicItem friskyMusicItem = offlineItemsList.get(position);
                    if (friskyMusicItem != null && friskyMusicItem.episodeID != null) {
                        FriskyApplication app = (FriskyApplication) getActivity().getApplication();
                        if (app.friskyMusicPlayer != null) {
                            app.friskyMusicPlayer.handleUserEventForEpisodeId(friskyMusicItem);
                        }
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
            }
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Top padding equal to the dashboard header puts the first row below the header, and turning
     * clipToPadding off lets rows scroll up into that padded area instead of being cut at its
     * edge.
     */
    private void setPaddingToFriskyRecyclerView(int headerHeight) {
        if (offlineSetsRecyclerView != null) {
            offlineSetsRecyclerView.setPadding(0, headerHeight, 0, 0);
            offlineSetsRecyclerView.setClipToPadding(false);
        }
    }


}
