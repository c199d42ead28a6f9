/*
 * Main dashboard activity built on DashBoardBase. It inflates the dashboard, wires the header,
 * side menu, view pager, mini player and logout, and loads radio stations from the server. While
 * resumed, it watches connectivity through RxNetwork and keeps a WebSocket open to
 * stations/nowPlaying. Each pushed radio item is merged into the application's now-playing
 * details, and the list is re-posted on EventBus as SocketData. Between onStart and onStop it
 * takes player MessageEvents to refresh the mini player, and deep-link intents reaching
 * onNewIntent fetch an episode by its last path segment and may start it. Shared state lives in
 * FriskyApplication (nowPlayingSongDetails, friskyMusicPlayer) and in inherited fields such as
 * miniPlayer, adapterViewPager and currenSelectedTab.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyMusicPlayer;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.LoginResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RadioStation;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RecentlyAddedRes;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.GetRadioStationsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SubscriptionRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.TrackListDetailsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiRouter;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionDetails;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.FavsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.fullscreenplayer.FullScreenPlayerActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.FriskyDownloadManager;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSetsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.SingleBtnDialogActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.popup_menu.PopUpMenuActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.Fragment4MyFriskyAndRecentlyPlyedScreen;
import com.calteto.frisky.friskyandroid.util.librs.slidemenu.SlideSideMenuTransitionLayout;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.MyPrefManager;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.zhy.android.percent.support.PercentRelativeLayout;

import io.andref.rx.network.RxNetwork;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class Dashboard extends DashBoardBase {

    /**
     * Request code passed to startActivityForResult for the no-internet dialog; onActivityResult
     * matches it to clear isNoInternetDialogAlreadyShown.
     */
    private static final int NO_INTERNET_REQUEST = 1007;
    public static final int NO_INTERNET = 1007;
    private static final String TAG = "Dashboard";
    /**
     * Static, so it is shared by every Dashboard instance. onNewIntent sets it to true before the
     * track-list request, and both the success and failure branches of that response set it back
     * to false.
     */
    public static boolean isFromDeeplinking = false;

    private PercentRelativeLayout headerLayout;
    /**
     * Measured header height plus dpToPx(5), set once per layout listener. It is used as top
     * padding for the lists of the first three pager fragments and as the top margin of the
     * fourth. It stays 0 until the first layout pass completes.
     */
    public int headerHeight;
    /**
     * Replaced with a new instance on every onResume and unsubscribed in onPause, so connectivity
     * callbacks only arrive while the activity is resumed.
     */
    public CompositeSubscription mCompositeSubscription;
    /**
     * Fetched in onCreate before any onResume, and handed to RxNetwork.connectivityChanges.
     */
    public ConnectivityManager mConnectivityManager;
    /**
     * Null until a station request succeeds. Each successful response replaces the whole list; a
     * failed one leaves the previous list in place.
     */
    public ArrayList<RadioStation> radioStations;
    /**
     * Latch for showNoInternetConnectionDialog so only one dialog activity is launched until its
     * result returns.
     */
    private boolean isNoInternetDialogAlreadyShown = false;
    /**
     * Created in the constructor, registered in onCreate for screen on and off, and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver mybroadcast;

    //Using Socket For Updating NowPlayingSong Detail
    private final String SocketTag = "Socket";
    /**
     * Assigned by the connect callback. onPause closes it, and listenOnSocketForNowPlayingDetails
     * ends its socket before opening a new connection.
     */
    private WebSocket mWebSocket;
    private RelativeLayout navigationBarLayout;
    /**
     * Last path segment of the latest deep-link URI. It stays an empty string until onNewIntent
     * receives an intent with both an action and data.
     */
    public String idfromDeepLink="";

    /**
     * The receiver is built here as an anonymous inner class so it can reach Dashboard.this. On
     * screen-on it refreshes the token, reruns setupDashBoard (which finds the views again and
     * builds a new mini player with new listeners), and fetches the stations again. Screen-off is
     * only logged, and every throwable is swallowed so a broadcast can never crash the activity.
     */
    public Dashboard() {
        mybroadcast = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Objects.equals lets a null action fall through without a
                    // NullPointerException.
                    if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
                        Logger.log("[BroadcastReceiver]", "Screen ON");
                        try {
                            UserSessionManager.getInstance().updateToken(Dashboard.this, null);
                            setupDashBoard();
                            getRadioStationsFromServer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Objects.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
                        Logger.log("[BroadcastReceiver]", "Screen OFF");
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mybroadcast != null) {
            unregisterReceiver(mybroadcast);
        }
        unbindDrawables(findViewById(R.id.main_dash_layout));
        System.gc();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            final FriskyApplication friskyApplication = (FriskyApplication) getApplication();
            showBottomContainer();
            updateAllEpisodesFromAllFragments();
            if (friskyApplication.nowPlayingSongDetails != null && miniPlayer != null) {
                miniPlayer.showMiniPlayerUsingNowPlayingSongDetails(friskyApplication.nowPlayingSongDetails);
            }
            listenForInterNetConnectivityStatus();
            if (Utilities.isNetworkConnected(this)) {
                UserSessionManager.getInstance().updateToken(this, null);
            }
            //Remove All Canceled Downloads from SQLite
            OfflineSetsManager.getInstance().removeAllCanceledDownloads(getApplicationContext());
            // The socket gets its own try block so a connection failure does not skip the login
            // check below.
            try{
                listenOnSocketForNowPlayingDetails();
            }catch (Exception e)
            {
                e.printStackTrace();
            }


            // Runs on every resume. It starts LoginActivity on top without finishing this
            // activity, so the dashboard stays underneath.
            if(!UserSessionManager.getInstance().isUserAlreadyLoggedIn(this)){
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback runs on the main thread because it touches views. A true value hides
     * noInternetLayout and refreshes the token, but only when that layout exists. A false value
     * shows the overlay only on tabs numbered up to TAB_TRENDING_MIXES; later tabs use
     * showNoInternetConnectionDialog instead.
     */
    private void listenForInterNetConnectivityStatus() {
        mCompositeSubscription = new CompositeSubscription();
        Subscription subscribe = RxNetwork.connectivityChanges(Dashboard.this, mConnectivityManager)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean connected) {
                        if (connected) {
                            if (noInternetLayout != null) {
                                noInternetLayout.setVisibility(View.GONE);
                                //Refresh the token once the connection is back
                                UserSessionManager.getInstance().updateToken(Dashboard.this, null);
                            }
                        } else {
                            //No Internet Cases
                            if (currenSelectedTab <= TAB_TRENDING_MIXES) {
                                noInternetLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        // Adding the subscription to the composite is what lets the single unsubscribe in onPause
        // stop it.
        mCompositeSubscription.add(subscribe);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops connectivity callbacks while paused; onResume builds a new composite and
        // subscribes again.
        mCompositeSubscription.unsubscribe();
        // onResume opens the now-playing socket again.
        if (mWebSocket != null) {
            mWebSocket.close();
        }
    }

    //Eventbus OnStart and OnStop
    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits onMessageEvent to the time the
        // activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the deep-link intent instead of the one
        // that first created the activity.
        setIntent(intent);
        Intent getnewInetent = getIntent();
        String action = getnewInetent.getAction();
        Uri data = getnewInetent.getData();
        if(action!=null && data!=null) {
            String episodeUrl = data.getPath();
            // For example, a path of /episodes/1234 splits into "", "episodes", "1234", so the id
            // is 1234. String.split drops trailing empty strings, so /episodes/1234/ also gives
            // 1234.
            String[] episodeUrlSpliter = episodeUrl.split("/");
            idfromDeepLink = episodeUrlSpliter[episodeUrlSpliter.length-1];

            // This static flag stays true until the track-list response arrives.
            isFromDeeplinking = true;
            hitApifroDeepLinkingepisode(idfromDeepLink);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //Eventbus communication part
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriskyMusicPlayer.MessageEvent event) {
        if (miniPlayer != null) {
            miniPlayer.showMiniPlayerUsingNowPlayingSongDetails(event.friskyMusicItemUpdated);
        }
    }





    //--Main Dashboard Code Here---//
    //-----------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ordering matters here. The pending-purchase sync and favourite sync run first. Then at
        // most one extra screen opens: the subscription screen when the extra is present,
        // otherwise the low-storage dialog. setContentView must come before
        // initAndSetListnersForSearchBtn, the navigation bar lookup and setupDashBoard, because
        // they all call findViewById.
        super.onCreate(savedInstanceState);

        checkIfThisUserHasSubscriptionRequestPending();
        //Get All the Favs Corresponding to the User
        if (UserSessionManager.getInstance().isUserAlreadyLoggedIn(this) && Utilities.isNetworkConnected(this)) {
            // Only runs when the user is logged in and the network is connected, so an offline
            // start skips both favourite calls until the next onCreate.
            FavsManager.getInstance().getAllTheUsersFavAndAddToDatabase(getApplicationContext());
            //Sync Offline Data With Server
            FavsManager.getInstance().synckOfflineDataWithServer(getApplicationContext());
        }

        if (getIntent().hasExtra("SHOW_SUBSCRIPTION_SCREEN")) {
            Intent intent = new Intent(this, SubscriptionActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
        } else if (Utilities.getMegaBytesAvailable() < 100) {
            Intent intent = new Intent(this, SingleBtnDialogActivity.class);
            intent.putExtra("KEY_TO_SHOW_DIALOG", SingleBtnDialogActivity.OUT_OF_DISK_DIALOG);
            startActivity(intent);
        }

        // One receiver serves both actions; onReceive tells them apart by the intent action.
        // Screen on and off broadcasts are only delivered to receivers registered at runtime,
        // which is why this is not declared statically.
        registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(mybroadcast, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        setContentView(R.layout.pack2_dash);
        initAndSetListnersForSearchBtn();
        //Get bottom Menu Layout
        navigationBarLayout = (RelativeLayout) findViewById(R.id.bottom_menu_bar);
        setupDashBoard();

        getRadioStationsFromServer();
    }

    /**
     * Sends a TrackListDetailsRequest for the episode id; the anonymous NetworkingHelper subclass
     * receives the reply in serverResponseFromApi. On success it parses a RecentlyAddedRes and
     * takes the first item of data.episodeItemArrayList. Without a login it opens LoginActivity
     * instead of playing.
     */
    public void hitApifroDeepLinkingepisode(String mepisodeid)
    {
        new NetworkingHelper(new TrackListDetailsRequest(this, mepisodeid)) {
            @Override
            public void serverResponseFromApi(ApiResponse apiResponse) {
                if (apiResponse.isSucess) {
                    //Success Actions
                    try {
                        RecentlyAddedRes response = MyJsonParser.parseRecentlyAddedAndTrendingMixesRes(apiResponse.jsonResponse, RecentlyAddedRes.class);
                        if(UserSessionManager.getInstance().isUserAlreadyLoggedIn(Dashboard.this)){
                            FriskyMusicItem deepLinkItem;
                            if (response != null) {
                                FriskyApplication friskyApplication = (FriskyApplication) getApplication();
                                deepLinkItem = new FriskyMusicItem(response.data.episodeItemArrayList.get(0));

                                // Reformats airStart from the "yyyy-MM-dd HH:mm:ss" pattern to
                                // day, full month name and year for display.
                                deepLinkItem.mProcessedDate = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", deepLinkItem.airStart);

                                if(mTracker!=null) {
                                    // Only an episode whose streaming state is STOPPED is handed
                                    // to the player along with a Play analytics event; an episode
                                    // already playing or paused is left alone.
                                    if (friskyApplication.getTheAudioStreamingStateForThisEpisode(deepLinkItem.episodeID) == AudioStreamingState.STOPPED) {

                                        mTracker.send(new HitBuilders.EventBuilder()
                                                .setAction("Play")
                                                .build());

                                        if (friskyApplication.friskyMusicPlayer != null) {
                                            friskyApplication.friskyMusicPlayer.handleUserEventForEpisodeId(deepLinkItem);
                                        }
                                    }

                                }
                            }
                        }else{
                            Intent intent=new Intent(Dashboard.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed after the try block, so the flag is cleared even when parsing or
                    // playback throws.
                    isFromDeeplinking = false;
                } else {
                    Logger.log(TAG, apiResponse.errorMessageToDisplay);
                    isFromDeeplinking = false;
                }
            }
        };
    }

    /**
     * Reads three preference entries by numeric key. Entry 20 must equal "YES" ignoring case and
     * entry 19 must be non-null; then entry 21 is read as the product id and entry 19 is sent as
     * the purchase payload. Because onCreate calls this every time, a purchase not yet
     * acknowledged is retried on each launch.
     */
    private void checkIfThisUserHasSubscriptionRequestPending() {
        Object subscriptionStatus = MyPrefManager.getInstance().getData(this, 20);
        if (subscriptionStatus != null && ((String) subscriptionStatus).equalsIgnoreCase("YES")) {
            Logger.log(TAG, "subscriptionStatus " + subscriptionStatus);
            Object jsonObject = MyPrefManager.getInstance().getData(this, 19);
            if (jsonObject != null) {
                Logger.log(TAG, "This user has Purchased Subscription but its not updated to server so we have to update that to server");
                Object object = MyPrefManager.getInstance().getData(this, 21);

                String productID = (String) object;
                updateServerThatProductIsPurchased(productID, (String) jsonObject);
            }
        }
    }

    private void updateServerThatProductIsPurchased(String productID, String jsonObject) {
        int productTypeInt;
        // The id fr_oneyear maps to product type 7; any other id maps to 2.
        if (productID.equals("fr_oneyear")) {
            productTypeInt = 7;
        } else {
            productTypeInt = 2;
        }
        String tokenString = UserSessionManager.getInstance().getToken(this);
        // The request carries the stored token, the device's Settings.Secure ANDROID_ID and the
        // saved purchase JSON.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SubscriptionDetails subscriptionDetails = new SubscriptionDetails(productTypeInt, androidId, jsonObject);
        new NetworkingHelper(new SubscriptionRequest(Dashboard.this, subscriptionDetails, tokenString)) {
            @Override
            public void serverResponseFromApi(ApiResponse apiResponse) {
                try {
                    // The token is refreshed whatever the response.
                    UserSessionManager.getInstance().updateToken(Dashboard.this, null);
                    LoginResponse subscriptionRes = MyJsonParser.parseClass(apiResponse.jsonResponse, LoginResponse.class);
                    // Entry 19 is cleared only when the server reports data.success, so a failed
                    // or unparseable reply leaves it set and the next onCreate resends it.
                    if (subscriptionRes != null && subscriptionRes.data != null && subscriptionRes.data.success) {
                        MyPrefManager.getInstance().saveData(Dashboard.this, 19, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called from onCreate and from each screen-on broadcast. Parsing errors are swallowed, and
     * radioStations changes only on a successful response.
     */
    public void getRadioStationsFromServer() {
        new NetworkingHelper(new GetRadioStationsRequest(Dashboard.this)) {
            @Override
            public void serverResponseFromApi(ApiResponse apiResponse) {
                try {
                    //Success Actions
                    if (apiResponse.isSucess) {
                        radioStations = MyJsonParser.parseRadioStationsResponse(apiResponse.jsonResponse);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        };

    }


    /**
     * Ending the previous socket first stops a resume from holding two live connections. The URL
     * replaces only the leading http of the base URL with ws, so https becomes wss, and then
     * appends stations/nowPlaying. The base URL therefore has to end with a slash.
     */
    private void listenOnSocketForNowPlayingDetails() {
        if (mWebSocket != null) {
            mWebSocket.getSocket().end();
        }
        AsyncHttpClient.getDefaultInstance().websocket(ApiRouter.get().getBaseUrl().replaceFirst("^http", "ws") + "stations/nowPlaying", null, new AsyncHttpClient.WebSocketConnectCallback() {

            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                try {
                    mWebSocket = webSocket;
                    if (ex != null) {
                        ex.printStackTrace();
                        return;
                    }

                    // Each text frame is parsed into a list of radio items and processed. This
                    // callback does not run on the UI thread, which is why the mini player update
                    // further down goes through runOnUiThread. Errors are caught per message so
                    // one bad frame does not break later ones.
                    mWebSocket.setStringCallback(new WebSocket.StringCallback() {

                        @Override
                        public void onStringAvailable(String jsonResponse) {
                            try {
                                ArrayList<FriskyMusicItem> listFromSocket = MyJsonParser.parseRadioResponseForSockets(jsonResponse);
                                processRadioItemsFromSocket(listFromSocket);
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each item is updated in place first, so the list posted to EventBus already carries the
     * copied streaming state and stream URL for the channel now playing.
     */
    private void processRadioItemsFromSocket(ArrayList<FriskyMusicItem> listFromSocket) {
        for (FriskyMusicItem aListFromSocket : listFromSocket) {
            checkIfNowPlayingRadioStationUpdated(aListFromSocket);
        }
        EventBus.getDefault().post(new SocketData(listFromSocket));
    }

    /**
     * Items with a null episodeID are left untouched: no date formatting and no isRadioStream
     * flag. The item matches when the now-playing details are a radio stream on the same channel,
     * compared ignoring case. If the episode id is also the same, only the streaming state is
     * copied and false is returned. For example, now playing "Deep" episode A and incoming "deep"
     * episode B: the metadata is swapped and true is returned.
     */
    private boolean checkIfNowPlayingRadioStationUpdated(final FriskyMusicItem friskyMusicItem) {
        if (friskyMusicItem.episodeID != null) {
            friskyMusicItem.mProcessedDate = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", friskyMusicItem.airStart);
            friskyMusicItem.isRadioStream = true;
            final FriskyApplication friskyApplication = (FriskyApplication) getApplication();
            if (friskyApplication.nowPlayingSongDetails != null && friskyApplication.nowPlayingSongDetails.isRadioStream && friskyApplication.nowPlayingSongDetails.channelName.equalsIgnoreCase(friskyMusicItem.channelName)) {

                Logger.log(SocketTag, "ChannelName Matched for ChannelName " + friskyApplication.nowPlayingSongDetails.channelName);
                if (friskyApplication.nowPlayingSongDetails.episodeID.equalsIgnoreCase(friskyMusicItem.episodeID)) {
                    Logger.log(SocketTag, "Playing same Episode dont need to update  " + friskyApplication.nowPlayingSongDetails.channelName);
                    friskyMusicItem.episodeStreamingState = friskyApplication.nowPlayingSongDetails.episodeStreamingState;
                    return false;
                }
                Logger.log(SocketTag, "Episode Changed for  " + friskyApplication.nowPlayingSongDetails.channelName + " So exchange data");
                // The incoming item takes the current streaming state and stream URL, so
                // subscribers to the SocketData list see this channel as it is actually playing.
                friskyMusicItem.episodeStreamingState = friskyApplication.nowPlayingSongDetails.episodeStreamingState;
                friskyMusicItem.episodeStreamUrl = friskyApplication.nowPlayingSongDetails.episodeStreamUrl;
                // The shared now-playing object is changed in place rather than replaced, so any
                // holder of that reference sees the new artist, title, image, date and track list.
                friskyApplication.nowPlayingSongDetails.artistName = friskyMusicItem.artistName;
                friskyApplication.nowPlayingSongDetails.fullUrlForShare = friskyMusicItem.fullUrlForShare;
                friskyApplication.nowPlayingSongDetails.songTitle = friskyMusicItem.songTitle;
                friskyApplication.nowPlayingSongDetails.date = friskyMusicItem.date;
                friskyApplication.nowPlayingSongDetails.imageUrl = friskyMusicItem.imageUrl;
                friskyApplication.nowPlayingSongDetails.airStart = friskyMusicItem.airStart;
                friskyApplication.nowPlayingSongDetails.mProcessedDate = friskyMusicItem.mProcessedDate;
                friskyApplication.nowPlayingSongDetails.trackList = friskyMusicItem.trackList;
                friskyApplication.nowPlayingSongDetails.channelName = friskyMusicItem.channelName;
                friskyApplication.nowPlayingSongDetails.episodeID = friskyMusicItem.episodeID;
                //Update UI to show New Radio Now Playing Details in Mini Player
                if (miniPlayer != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            miniPlayer.showMiniPlayerUsingNowPlayingSongDetails(friskyApplication.nowPlayingSongDetails);
                        }
                    });
                }
                return true;
            }
        }
        return false;
    }

    /**
     * EventBus payload holding the processed socket list. The constructor is package-private, so
     * only this package creates instances.
     */
    public static class SocketData {
        public ArrayList<FriskyMusicItem> updatedRadioItems;

        SocketData(ArrayList<FriskyMusicItem> radioItems) {
            updatedRadioItems = radioItems;
        }
    }
    //-----Socket Connection Codes Ends----//
    //-------------------------------------//

    private void updateAllEpisodesFromAllFragments() {
        // Pager positions 0, 1 and 2 are cast to the radio, recently added and trending mixes
        // fragments. A position that has not registered a fragment returns null and is skipped.
        if (adapterViewPager != null) {
            Fragment1Radio fragment = (Fragment1Radio) adapterViewPager.getRegisteredFragment(0);
            if (fragment != null) {
                fragment.updateAllEpisodes();
            }
        }

        if (adapterViewPager != null) {
            Fragment2RecentlyAdded fragment = (Fragment2RecentlyAdded) adapterViewPager.getRegisteredFragment(1);
            if (fragment != null) {
                fragment.updateAllEpisodes();
            }
        }
        if (adapterViewPager != null) {
            Fragment3TrendingMixes fragment = (Fragment3TrendingMixes) adapterViewPager.getRegisteredFragment(2);
            if (fragment != null) {
                fragment.updateAllEpisodes();
            }
        }
    }

    /**
     * Called from onCreate and from each screen-on broadcast, so it must tolerate running again.
     * It looks up the views, sets the listeners again and replaces miniPlayer with a new
     * DashMiniPlayer. The empty click listeners on the header and the no-internet overlay consume
     * taps so they do not reach the views beneath.
     */
    private void setupDashBoard() {
        headerLayout = (PercentRelativeLayout) findViewById(R.id.header);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        noInternetLayout = (RelativeLayout) findViewById(R.id.no_internet_layout);
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intercept clicks on the no internet layout
            }
        });

        initializeSlidingMenu();
        initializeViewPager();
        addHeaderLayoutTreeObserverAndShowPlayerIfSongIsAlreadyPlaying();

        miniPlayer = new DashMiniPlayer((RelativeLayout) findViewById(R.id.player)) {
            @Override
            public void onPlayerVisibilityChanged(int currentVisibility, int height) {
                // When the mini player is visible the pager is anchored above it; otherwise above
                // the bottom menu bar. This keeps the pager content from sliding under whichever
                // view sits at the bottom.
                if (currentVisibility == View.VISIBLE) {
                    //Add rule to show above player
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vpPager.getLayoutParams();
                    // addRule with the same ABOVE verb overwrites the previous anchor, so only one
                    // ABOVE rule is ever active.
                    params.addRule(RelativeLayout.ABOVE, R.id.player);
                    vpPager.setLayoutParams(params);
                    vpPager.invalidate();
                } else {
                    //Add rule to show above bottom menu
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vpPager.getLayoutParams();
                    params.addRule(RelativeLayout.ABOVE, R.id.bottom_menu_bar);
                    vpPager.setLayoutParams(params);
                    vpPager.invalidate();
                }
            }
        };

        //User Name
        TextView userNameTV = (TextView) findViewById(R.id.user_name);
        String user_name = UserSessionManager.getInstance().getDisplayName(this);
        // Falls back to the email address when there is no display name; only when both are null
        // does the greeting read "Hi, user".
        if (user_name == null) {
            //IF Display Name is Null use Email Name
            user_name = UserSessionManager.getInstance().getEmailAddress(this);
        }
        if (user_name != null) {
            String newName;
            // A name longer than 12 characters gets a space before "@" so the text can wrap there.
            // A 13-character value is rewritten; one of exactly 12 characters is kept as is.
            if (user_name.length() > 12) {
                newName = user_name.replace("@", " @");
            } else {
                newName = user_name;
            }
            userNameTV.setText("Hi, " + newName + "!");
        } else {
            userNameTV.setText("Hi, user");
        }

        //Version Name
        TextView versionNameTV = (TextView) findViewById(R.id.version_name);
        try {
            // getPackageInfo can throw NameNotFoundException, which the catch below absorbs and
            // leaves the version label unchanged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionNameTV.setText("Version " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Log Out Button Listener
        TextView logOutBtn = (TextView) findViewById(R.id.logout_tv);
        logOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogOutAlert();
            }
        });

        //After Init Mini Player Listeners
        miniPlayer.playPauseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mini player's item only gates the tap; the player receives the application's
                // nowPlayingSongDetails.
                if (miniPlayer.friskyMusicItem != null) {
                    FriskyApplication application = (FriskyApplication) getApplication();
                    if (application.friskyMusicPlayer != null) {
                        application.friskyMusicPlayer.handleUserEventForEpisodeId(application.nowPlayingSongDetails);
                    }
                }
            }
        });

        miniPlayer.playerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideNavigationBarAndStartFullScreenPlayer();
            }
        });
    }

    // Yes and No Button With Before Log out From Frisky
    private void showLogOutAlert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Are you sure you want to log out?");
        builder1.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        logOutFromFrisky();
                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        //Just Dismiss the Dialog
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        //Just Dismiss the Dialog
                    }
                }).show();
    }

    //Logout USer From Frisky, remove all occurances of this user in this android device
    private void logOutFromFrisky() {
        // Steps run in order: reset the selected fragment index, delete the local frisky.db, stop
        // playback if something is loaded, cancel the running download and clear the session.
        // nowPlayingSongDetails is cleared only after the stop check reads it. Finally it opens
        // LoginActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity.
        FriskyApplication application = (FriskyApplication) getApplication();
        application.current_selected_fragment = 0;
        deleteDatabase("frisky.db");
        if (application.friskyMusicPlayer != null && application.nowPlayingSongDetails != null) {
            application.friskyMusicPlayer.fireStopSongAndCloseService();
        }
        FriskyDownloadManager.getInstance().cancelCurrentRunningDownLoad();
        UserSessionManager.getInstance().logoutUserFromThisDevice(Dashboard.this);
        application.nowPlayingSongDetails = null;
        Intent intent = new Intent(Dashboard.this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * On tabs numbered below TAB_MY_FAVS the button toggles the side menu. On later tabs it works
     * like back: it pops the top fragment, rebuilds fragment 4's recently played list if something
     * was popped, and selects TAB_MY_FRISKY.
     */
    public void initializeSlidingMenu() {
        mSlideSideMenu = (SlideSideMenuTransitionLayout) findViewById(R.id.slide_side_menu);
        hamburgerButton = (ImageView) findViewById(R.id.hamburger_menu);
        hamburgerButton.setImageResource(R.drawable.dash_hamburger);
        hamburgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currenSelectedTab < TAB_MY_FAVS) {
                    mSlideSideMenu.toggle();
                } else {
                    //Pop Fragment while Hamburger is clicked
                    boolean isFragmentPoped = removeFragmentAtTopIfPresent(getSupportFragmentManager());
                    if (isFragmentPoped) {
                        refreshFragment4();
                    }
                    selectMenu(TAB_MY_FRISKY);
                }
            }
        });
    }

    private void showBottomContainer() {
        if (navigationBarLayout != null) {
            navigationBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only opens the full-screen player when the bottom bar was found; no view is hidden here.
     */
    private void hideNavigationBarAndStartFullScreenPlayer() {
        if (navigationBarLayout != null) {
            showFullScreenPlayerWithAnimation();
        }
    }

    private void showFullScreenPlayerWithAnimation() {
        Intent intent = new Intent(this, FullScreenPlayerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
    }

    /**
     * Slides PopUpMenuActivity up with the same animation pair used for the full-screen player and
     * subscription screens.
     */
    public void showPopUpMenuWithAnimation() {
        Intent intent = new Intent(this, PopUpMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up_info, R.anim.no_change);
    }

    /**
     * A one-shot global layout listener. It waits until the header has been measured and removes
     * itself on the first call, so it runs once per setupDashBoard call.
     */
    private void addHeaderLayoutTreeObserverAndShowPlayerIfSongIsAlreadyPlaying() {
        //Calculations For Padding Top To RecyclerView in Fragment1
        ViewTreeObserver vto = headerLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                headerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                headerHeight = headerLayout.getMeasuredHeight();
                // The header height plus a 5 dp gap is pushed into the three list fragments as top
                // padding and into fragment 4 as top margin, so their content starts below the
                // header.
                headerHeight = headerHeight + Utilities.dpToPx(5);
                Fragment1Radio fragment = (Fragment1Radio) adapterViewPager.getRegisteredFragment(0);
                if (fragment != null) {
                    fragment.setPaddingToFriskyRecyclerView(headerHeight);
                }
                Fragment2RecentlyAdded recentlyAddedFragment = (Fragment2RecentlyAdded) adapterViewPager.getRegisteredFragment(1);
                if (recentlyAddedFragment != null) {
                    recentlyAddedFragment.setPaddingToFriskyRecyclerView(headerHeight);
                }
                Fragment3TrendingMixes trendingMixesFragment = (Fragment3TrendingMixes) adapterViewPager.getRegisteredFragment(2);
                if (trendingMixesFragment != null) {
                    trendingMixesFragment.setPaddingToFriskyRecyclerView(headerHeight);
                }

                Fragment4MyFriskyAndRecentlyPlyedScreen fragment4 = (Fragment4MyFriskyAndRecentlyPlyedScreen) adapterViewPager.getRegisteredFragment(3);
                if (fragment4 != null) {
                    fragment4.setTopMarginForMainContainer(headerHeight);
                }


                // Once layout is complete, the mini player is shown for any item already playing,
                // for example after the activity is recreated during playback.
                FriskyApplication friskyApplication = (FriskyApplication) getApplication();
                if (friskyApplication.nowPlayingSongDetails != null) {
                    miniPlayer.showMiniPlayerUsingNowPlayingSongDetails(friskyApplication.nowPlayingSongDetails);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The order of checks is fixed. An open side menu consumes back first. On tabs after
        // TAB_TRENDING_MIXES a popped fragment consumes it next and refreshes fragment 4. Only
        // then does the default back behaviour run.
        if (mSlideSideMenu != null) {
            boolean wasSideMenuOpen = mSlideSideMenu.closeSideMenu();
            if (wasSideMenuOpen) {
                //Slide Side menu is shown so back button will close side menu not anything else
                return;
            }
        }
        if (currenSelectedTab > TAB_TRENDING_MIXES) {
            boolean isFragmentPoped = removeFragmentAtTopIfPresent(getSupportFragmentManager());
            if (isFragmentPoped) {
                refreshFragment4();
                return;
            }
        }
        super.onBackPressed();
    }

    private void refreshFragment4() {
        Fragment4MyFriskyAndRecentlyPlyedScreen fragment4 = (Fragment4MyFriskyAndRecentlyPlyedScreen) adapterViewPager.getRegisteredFragment(3);
        if (fragment4 != null) {
            fragment4.setAdapterToRecentlyPlyedRecyclerView();
        }
    }

    /**
     * Only acts on tabs numbered above TAB_TRENDING_MIXES, and only once until onActivityResult
     * clears the latch.
     */
    public void showNoInternetConnectionDialog() {
        if (currenSelectedTab > TAB_TRENDING_MIXES && !isNoInternetDialogAlreadyShown) {
            isNoInternetDialogAlreadyShown = true;
            Intent intent = new Intent(this, SingleBtnDialogActivity.class);
            intent.putExtra("KEY_TO_SHOW_DIALOG", SingleBtnDialogActivity.NO_INTERNET_DIALOG);
            startActivityForResult(intent, NO_INTERNET_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request code clears the latch, whether the dialog was confirmed or
        // dismissed.
        if (requestCode == NO_INTERNET_REQUEST) {
            isNoInternetDialogAlreadyShown = false;
        }
    }

    public void showBadChannelDialog() {
        // Any exception or error while launching the dialog activity is swallowed.
        try {
            Intent intent = new Intent(this, BadradioChennelDialog.class);
            startActivity(intent);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
