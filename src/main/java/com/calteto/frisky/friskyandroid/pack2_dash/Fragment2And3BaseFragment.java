/*
 * Shares click handling and grid setup between two episode-list fragments. A tap passes through a
 * chain of checks. A missing network shows a dialog, a signed-out user is sent to LoginActivity,
 * and a signed-in user without a subscription goes to SubscriptionActivity. Only a subscribed user
 * with a valid item reaches the player, with an analytics hit when that episode is stopped. The
 * span lookup lets the adapter's footer row fill a whole grid row.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;

import com.google.android.gms.analytics.HitBuilders;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

public abstract class Fragment2And3BaseFragment extends FragmentBase {

    int index = -1, top = -1;// for retaining scroll position if new data in recyclerview arrives

    //For handling item clicks of adapter following
    public void manageEpisodeItemClick(int position,String trackCategory) {
        if (getActivity() == null) return;
        Dashboard mDashboard = (Dashboard) getActivity();
        // The dialog is only a warning; the method does not return, so the login and subscription
        // checks still run.
        if (!Utilities.isNetworkConnected(getActivity())) {
            mDashboard.showNoInternetConnectionDialog();
        }

        if (UserSessionManager.getInstance().isUserAlreadyLoggedIn(getActivity())) {
            if (UserSessionManager.getInstance().isSubscribedUser(getActivity())) {
                if (musicItemsList != null && musicItemsList.size() > position) {
                    FriskyMusicItem musicObject = musicItemsList.get(position);
                    if (musicObject != null && musicObject.episodeID != null) {
                        FriskyApplication friskyApplication = ((FriskyApplication) getActivity().getApplication());
                        // Playback state is looked up here by episodeID, and the analytics
                        // category comes from the caller.
                        if (mDashboard.mTracker != null && (friskyApplication.getTheAudioStreamingStateForThisEpisode(musicObject.episodeID) == AudioStreamingState.STOPPED)) {
                            mDashboard.mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory(trackCategory)
                                            .setAction("Play")
                                            .build()
                            );
                        }

                        if (friskyApplication.friskyMusicPlayer != null) {
                            friskyApplication.friskyMusicPlayer.handleUserEventForEpisodeId(musicObject);
                        }
                    }
                }
            } else {
                Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                startActivity(intent);
                // The slide_up_info and no_change animations replace the default transition for
                // this launch.
                getActivity().overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
            }

        } else {
            //moving to login activity
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        }
    }

    Fragment2and3CommonAdapter fragment2and3CommonAdapter;

    void initViewsToAddBottomLoadMoreBtn() {
        // The footer takes the full span count and every other item takes one cell; with a span
        // count of 2, the footer sits alone on a full-width row. fragment2and3CommonAdapter must
        // be assigned before the grid lays out, because the lookup reads it.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (fragment2and3CommonAdapter.isPositionFooter(position)) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }
}
