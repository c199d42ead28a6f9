/*
 * Base fragment for episode lists. Subclasses fill friskyMusicItemList, attach an adapter to
 * friskyMusicItemsRecyclerView and route row taps to the two public handlers. While started, the
 * fragment is registered on the default EventBus, and each player event for an episode redraws
 * every row. Menu taps park the item on FriskyApplication for the Dashboard popup. Play taps reach
 * the music player only after login and subscription checks, and both handlers index the list by
 * adapter position.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyMusicPlayer;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.MusicItemAdapter;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseEpisodeListFragment extends Fragment {

    /**
     * Row positions reported by the adapter are used directly as indexes into this list, so list
     * and adapter must keep the same order.
     */
    public List<FriskyMusicItem> friskyMusicItemList = new ArrayList<>();
    public RecyclerView friskyMusicItemsRecyclerView;
    public MusicItemAdapter musicItemAdapter;

    /**
     * Paired with onStop, so events arrive only between start and stop, and the bus drops its
     * reference afterwards.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver this on the main thread, so the adapter notifications
     * below run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriskyMusicPlayer.MessageEvent event) {

        try {

            // only episode updates refresh the list, radio stream updates are ignored.
            if (!event.friskyMusicItemUpdated.isRadioStream){
                updateAllEpisodes();
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }


    }

    /**
     * Marks rows 0 to size-1 as changed on whichever adapter is attached, so each row rebinds. A
     * list of 4 gives notifyItemChanged(0) through notifyItemChanged(3). An empty list or a
     * missing adapter does nothing.
     */
    private void updateAllEpisodes() {

        try {

            // need to update all the items.
            if (friskyMusicItemList!=null && friskyMusicItemList.size()>0 && friskyMusicItemsRecyclerView!=null && friskyMusicItemsRecyclerView.getAdapter()!=null){

                for (int i=0; i< friskyMusicItemList.size(); i++){

                    // Each index is wrapped on its own, so one failing notification does not stop
                    // the rest.
                    try {
                        friskyMusicItemsRecyclerView.getAdapter().notifyItemChanged(i);
                    }catch (Exception exx)
                    {
                        exx.printStackTrace();
                    }


                }

            }

        }catch (Exception ex){
                ex.printStackTrace();
        }

    }

    /**
     * Stores the item as friskyMusicItemToShare before asking the Dashboard to show its popup, so
     * the item is in place when the menu opens. An index at or past the end of the list does
     * nothing.
     */
    public void handleMenuItemClickForPosition(int itemViewIndex) {

        try {

            if (friskyMusicItemList!=null && friskyMusicItemList.size()>itemViewIndex){

                FriskyMusicItem friskyMusicItem = friskyMusicItemList.get(itemViewIndex);

                if (friskyMusicItem!=null){

                    // Assumes a Dashboard host; a detached fragment or any other host throws, and
                    // the catch below swallows it.
                    Dashboard myact = (Dashboard)getActivity();
                    FriskyApplication application = (FriskyApplication)myact.getApplication();

                    application.friskyMusicItemToShare = friskyMusicItem;

                    myact.showPopUpMenuWithAnimation();

                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Logged-out users go to LoginActivity, and logged-in non-subscribers go to
     * SubscriptionActivity when online. Only subscribers reach the player. category is the
     * analytics category for the Play event, such as Play_Search.
     */
    public void manageEpisodeItemClickForFavorite(int itemViewIndex, String category){

        if (getActivity()==null){
            return;
        }

        Dashboard mydash = (Dashboard)getActivity();

        // The dialog only informs the user; the login and subscription checks still run
        // afterwards.
        if (!Utilities.isNetworkConnected(getActivity())){
            mydash.showNoInternetConnectionDialog();
        }

        if (UserSessionManager.getInstance().isUserAlreadyLoggedIn(getActivity())){

            if (UserSessionManager.getInstance().isSubscribedUser(getActivity())){


                FriskyMusicItem friskyMusicItem = null;

                if (friskyMusicItemList!=null && friskyMusicItemList.size()>itemViewIndex){
                    friskyMusicItem = friskyMusicItemList.get(itemViewIndex);
                }

                // An out-of-range index or an item without an episodeID falls through with no
                // effect.
                if (friskyMusicItem!=null && friskyMusicItem.episodeID!=null){
                    // eligible.
                    FriskyApplication friskyApplication = (FriskyApplication)getActivity().getApplication();

                    if (mydash.mTracker!=null){
                        AudioStreamingState state = friskyApplication.getTheAudioStreamingStateForThisEpisode(friskyMusicItem.episodeID);
                        // Only a STOPPED episode sends a Play event; taps on an episode in any
                        // other state send none.
                        if (state== AudioStreamingState.STOPPED){
                            // track the play event.
                            mydash.mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(category)
                                    .setAction("Play")
                                    .build());
                        }

                    }

                    // The tap itself is handled by handleUserEventForEpisodeId; without a player,
                    // only the analytics step above runs.
                    if (friskyApplication.friskyMusicPlayer!=null) {
                        friskyApplication.friskyMusicPlayer.handleUserEventForEpisodeId(friskyMusicItem);
                    }


                }


            }
            else{

                // Offline, a non-subscriber gets only the dialog shown earlier.
                if (Utilities.isNetworkConnected(getActivity())) {
                    // open subscription page.
                    startActivity(new Intent(getActivity(), SubscriptionActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
                }

            }
        }
        else{
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }

    }

}
