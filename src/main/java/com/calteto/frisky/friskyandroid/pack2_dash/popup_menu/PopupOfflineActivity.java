/*
 * Shows and drives the "available offline" row for the episode held in the application's shared
 * friskyMusicItemToShare, and also fetches that episode's track list into the same object.
 * setupOnCreateForOffline must run once the layout with the offline views is in place, since it
 * looks them up by id and wires the row's click handler. A tap goes through gates in order: logged
 * in, then subscribed, then whether the episode is already saved; after that it either confirms
 * removal or checks connectivity, mobile data and free space before handing an OfflineSet to
 * OfflineSetsManager. While the activity is started, DownloadprogressEvent posts arrive on the
 * main thread and update the label, icon and a width-based progress bar.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.popup_menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyActivity;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.TrackListDetailsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.fullscreenplayer.TracListResponse;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.CellularDataWarningDialogActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.DownloadprogressEvent;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.FriskyDownloadManager;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSet;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSetsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.SingleBtnDialogActivity;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.MyPrefManager;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PopupOfflineActivity extends FriskyActivity {
    /**
     * Tag passed to Logger when the track-list request fails.
     */
    private static final String TAG = "PopupOfflineActivity";
    public static final int LOGIN_REQUEST_CODE = 1;
    public static final int TWITTER_LOGIN_REQUEST_CODE = 140;

    /**
     * Request code for the cellular-data warning launched by showCellularDataWarningDialog.
     */
    static final int REQUEST_CELLULAR_DATA_WARNING = 1001;
    /**
     * Request code for the first-completion dialog launched by showDownloadCompliteDialog.
     */
    static final int REQUEST_DOWNLOAD_COMPLITE = 1002;
    public static final int NO_INTERNET_REQUEST = 1007;

    /**
     * Once true, checkConnectivityAndStartDownLoad stops launching the no-internet dialog while
     * the flag stays set.
     */
    public boolean isNoInternetDialogAlreadyShown = false;

    /**
     * Cached saved-for-offline status of the current episode; the click handler refreshes it
     * before each use.
     */
    private boolean isEpisodeAddedForOffline = false;
    private TextView offlineTv;
    private ImageView offlineImage;
    private RelativeLayout offlineProgress;
    /**
     * Label shown while the episode is not saved; the removal dialog restores it.
     */
    private static final String addToOfflineText = "Make this set available offline";
    private static final String removeFromOfflineText = "Remove Set from Offline List";

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so progress events reach the views only
        // between start and stop and the bus keeps no reference to a stopped activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadprogressEvent(DownloadprogressEvent event) {
        try {
            FriskyApplication app = (FriskyApplication) getApplication();
            // With no current item, events are ignored entirely.
            if (app.friskyMusicItemToShare != null) {
                if (app.friskyMusicItemToShare.episodeID.equals(event.episodeId)) {
                    //here download is progress for the episode viewing in this screen
                    //update the progress

                    setOfflineProgress(event.progress);
                    // The label shows whatever message the download manager put in the event.
                    offlineTv.setText(event.progressMsg);
                    // The filled icon marks an active download and the outline icon marks an idle
                    // one.
                    if (event.isDownLoadInProgress) {
                        offlineImage.setImageResource(R.drawable.ic_downloaded);
                    } else {
                        offlineImage.setImageResource(R.drawable.ic_download);
                    }
                    // Completion is detected only by this exact message text, so a change in the
                    // manager's wording would skip the dialog and the bar reset.
                    if (event.progressMsg.equals("Saved in Offline Sets list")) {
                        showDownloadCompliteDialog();
                        offlineImage.setImageResource(R.drawable.ic_downloaded);
                        // Zero collapses the bar once the set is saved.
                        setOfflineProgress(0);
                    }
                } else {
                    // An event for a different episode collapses the bar, so this screen never
                    // shows another set's progress.
                    setOfflineProgress(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupOnCreateForOffline() {
        FriskyApplication app = (FriskyApplication) getApplication();
        if (app.friskyMusicItemToShare != null) {
            // Starts the track-list fetch before the views are set up; the result is written later
            // by the callback.
            getTrackListFromServer(app.friskyMusicItemToShare.episodeID);
            isEpisodeAddedForOffline = OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(getApplicationContext(), app.friskyMusicItemToShare.episodeID);
            offlineTv = (TextView) findViewById(R.id.offeline_tv);
            offlineImage = (ImageView) findViewById(R.id.offline_img);
            offlineProgress = (RelativeLayout) findViewById(R.id.offline_progress);
            // Starts with the bar collapsed; the branches below widen it only if a download for
            // this episode is running.
            setOfflineProgress(0);
            //check if the current episode is already added

            if (isEpisodeAddedForOffline) {
                offlineTv.setText(removeFromOfflineText);
                offlineImage.setImageResource(R.drawable.ic_downloaded);

                // The manager's last event lets a reopened screen resume showing progress for a
                // download already running.
                DownloadprogressEvent event = FriskyDownloadManager.getInstance().getmDownloadprogressEvent();
                // Episode ids are matched ignoring case here, while onDownloadprogressEvent uses
                // exact equals.
                if ( event!= null && event.episodeId.equalsIgnoreCase(app.friskyMusicItemToShare.episodeID)) {
                    if (event.isDownLoadInProgress) {
                        setOfflineProgress(event.progress);
                        offlineTv.setText(event.progressMsg);
                    }
                }
            } else {
                //if not added then add the ep for download.
                offlineTv.setText(addToOfflineText);
                offlineImage.setImageResource(R.drawable.ic_download);
            }


            RelativeLayout offlineRow = (RelativeLayout) findViewById(R.id.offline_rl);
            offlineRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Shadows the outer app variable with a fresh lookup at tap time.
                    FriskyApplication app = (FriskyApplication) getApplication();

                    if (app.friskyMusicItemToShare != null) {
                        //check status
                        isEpisodeAddedForOffline = OfflineSetsManager.getInstance().checkIfThisIpisodeIsSavedForOffline(getApplicationContext(), app.friskyMusicItemToShare.episodeID);
                    }

                    // Login is checked before subscription, so a logged-out user is sent to login
                    // even when not subscribed.
                    if (UserSessionManager.getInstance().isUserAlreadyLoggedIn(PopupOfflineActivity.this)) {
                        if (UserSessionManager.getInstance().isSubscribedUser(PopupOfflineActivity.this)) {

                            if (app.friskyMusicItemToShare != null) {
                                if (!isEpisodeAddedForOffline) {
                                    //if not added then add the ep for download.
                                    //check for any downloads going on at this time
                                    if (FriskyDownloadManager.getInstance().checkIfAnyEpisodesIsDownloadingnow()) {
                                        //check if it is the download which is already in progress, then let the download continue
                                        if (FriskyDownloadManager.getInstance().checkIfThisEpisodesDownloadIsInProgress(app.friskyMusicItemToShare.episodeID)) {
                                            // Tapping the episode that is already downloading does
                                            // nothing and lets the download continue.
                                            return;
                                        }
                                        //else show alert that one download is alrdy in progress
                                        showAlert("Another set download already in progress. Please try later.");
                                        return;
                                    }
                                    // No download is running, so the network and space checks
                                    // decide whether to start.
                                    checkConnectivityAndStartDownLoad();
                                } else {
                                    //already added episode .show confirmaiton dialog for remove.
                                    showAlert();
                                }
                            }
                        } else {
                            //user is not subscribed . start subscription activity for buy
                            Intent intent = new Intent(PopupOfflineActivity.this, SubscriptionActivity.class);
                            // The subscription screen gets the same extra and request code as the
                            // login screen.
                            intent.putExtra("START_LOGIN_ACT_FOR_RESULT", LOGIN_REQUEST_CODE);
                            startActivityForResult(intent, LOGIN_REQUEST_CODE);
                        }

                    } else {
                        //not logged in . start login activity.
                        Intent intent = new Intent(PopupOfflineActivity.this, LoginActivity.class);
                        intent.putExtra("START_LOGIN_ACT_FOR_RESULT", LOGIN_REQUEST_CODE);
                        startActivityForResult(intent, LOGIN_REQUEST_CODE);
                    }
                }
            });
        }
    }

    private void showAlert() {

        // Confirmation dialog for removing the already saved episode.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete set from list?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                FriskyApplication application = (FriskyApplication) getApplication();
                // Builds a new OfflineSet from the current item and hands it to the manager to
                // remove.
                OfflineSet set = new OfflineSet(application.friskyMusicItemToShare);
                OfflineSetsManager.getInstance().removehisEpisodeFromOfflineSets(PopupOfflineActivity.this, set);

                // Resets the row to its not-saved state right after removal.
                offlineTv.setText(addToOfflineText);
                offlineImage.setImageResource(R.drawable.ic_download);

            }

        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Back or outside-tap cancellation is handled the same as "No".
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    private void checkConnectivityAndStartDownLoad() {
        //check for connectivity. if no connectivity then show the no internet dialog
        if (Utilities.isNetworkConnected(PopupOfflineActivity.this)) {
            //on cellular data, warn first unless downloading on mobile data was already allowed
            if (checkIfUserIsOnMobileData()) {
                // The preference is a string; only "YES", ignoring case, skips the warning, and
                // null or any other value shows it.
                String isDownloadOnMobileDataOK = MyPrefManager.getInstance().getData(this, MyPrefManager.MOBILE_DATA_DOWNLOAD_ENABLED);
                if (isDownloadOnMobileDataOK == null || !isDownloadOnMobileDataOK.equalsIgnoreCase("YES")) {
                    // The download is not started here; the warning activity is launched for a
                    // result instead.
                    showCellularDataWarningDialog();
                } else {
                    startDownLoad();
                }
            } else {

                startDownLoad();
            }
        } else {
            if (!isNoInternetDialogAlreadyShown) {
                // Set before launching, so repeated taps while the flag holds do not stack more
                // dialogs.
                isNoInternetDialogAlreadyShown = true;
                Intent intent = new Intent(this, SingleBtnDialogActivity.class);
                intent.putExtra("KEY_TO_SHOW_DIALOG", SingleBtnDialogActivity.NO_INTERNET_DIALOG);
                startActivityForResult(intent, NO_INTERNET_REQUEST);
            }
        }
    }


    /**
     * Rechecks connectivity itself, so it stays correct when called without going through
     * checkConnectivityAndStartDownLoad.
     */
    public void startDownLoad() {
        if (Utilities.isNetworkConnected(this)) {
            // At least 500 megabytes free are required; at 499 the out-of-disk dialog is shown
            // instead.
            if (Utilities.getMegaBytesAvailable() >= 500) {
                FriskyApplication app = (FriskyApplication) getApplication();
                OfflineSet set = new OfflineSet(app.friskyMusicItemToShare);
                // Adding to the manager is what begins the download; progress then comes back as
                // DownloadprogressEvent posts.
                OfflineSetsManager.getInstance().addThisEpisodeToOfflineSets(getApplicationContext(), set);

            } else {
                //show dialog "No space for download "
                Intent intent = new Intent(this, SingleBtnDialogActivity.class);
                intent.putExtra("KEY_TO_SHOW_DIALOG", SingleBtnDialogActivity.OUT_OF_DISK_DIALOG);
                // These dialogs are started without a result and without the
                // isNoInternetDialogAlreadyShown guard.
                startActivity(intent);
            }
        } else {
            //show alert . internet not available
            Intent intent = new Intent(this, SingleBtnDialogActivity.class);
            intent.putExtra("KEY_TO_SHOW_DIALOG", SingleBtnDialogActivity.NO_INTERNET_DIALOG);
            startActivity(intent);
        }
    }

    private void getTrackListFromServer(String epId) {
        // An anonymous NetworkingHelper subclass whose serverResponseFromApi override receives the
        // reply for this episode id.
        new NetworkingHelper(new TrackListDetailsRequest(this, epId)) {
            @Override
            public void serverResponseFromApi(ApiResponse response) {
                if (response.isSucess) {
                    try {
                        TracListResponse tracListResponse = MyJsonParser.parseClass(response.jsonResponse, TracListResponse.class);
                        // Takes the track list of the first item only; an empty item list or a
                        // missing field throws and is caught below.
                        String[] trackList = tracListResponse.data.items.get(0).episode.trackList;
                        FriskyApplication app = (FriskyApplication) getApplication();
                        // The list is written onto the shared current item, not kept in this
                        // activity.
                        app.friskyMusicItemToShare.trackList = trackList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // On failure only the display message is logged; the shared item keeps its old
                    // track list.
                    Logger.log(TAG, response.errorMessageToDisplay);
                }
            }
        };
    }

    private void showAlert(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);

        // The button only closes the dialog, which AlertDialog does on any button press.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }

        }).show();
    }


    /**
     * Draws progress by moving the bar's right margin, where pro is a percentage from 0 to 100.
     */
    private void setOfflineProgress(int pro) {
        // Null until setupOnCreateForOffline has looked up the view, in which case nothing
        // happens.
        if (offlineProgress != null) {
            int width = Utilities.getDeviceWidth(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) offlineProgress.getLayoutParams();
            // Multiplication comes before the integer division, so with width 1080 and pro 40 the
            // margin is 1080 - 43200/100 = 648, leaving a 432-pixel bar; 0 gives margin 1080
            // (hidden) and 100 gives 0 (full width).
            int rightMargin = width - pro * width / 100;
            params.setMargins(0, 0, rightMargin, 0);
            offlineProgress.setLayoutParams(params);
            // Forces a redraw after the new margins are applied.
            offlineProgress.invalidate();

        }
    }


    private void showCellularDataWarningDialog()
    {
        Intent intent = new Intent(PopupOfflineActivity.this, CellularDataWarningDialogActivity.class);
        // The result comes back under REQUEST_CELLULAR_DATA_WARNING.
        startActivityForResult(intent, REQUEST_CELLULAR_DATA_WARNING);
    }

    private void showDownloadCompliteDialog()
    {
        // A null preference means this dialog has never been shown.
        Object isDownloadOneEverCompleted = MyPrefManager.getInstance().getData(this, MyPrefManager.DOWNLOAD_COMPLITE_DIALOG_SHOWN);
        if(isDownloadOneEverCompleted == null)
        {
            // The flag is saved before launching, so the dialog appears only on the first
            // completion for as long as the preference stays stored.
            MyPrefManager.getInstance().saveData(this, MyPrefManager.DOWNLOAD_COMPLITE_DIALOG_SHOWN,"YES");
            Intent intent = new Intent(this, SingleBtnDialogActivity.class);
            intent.putExtra("KEY_TO_SHOW_DIALOG",SingleBtnDialogActivity.DOWNLOAD_COMPLITE_DIALOG);
            startActivityForResult(intent,REQUEST_DOWNLOAD_COMPLITE);
        }
    }


    private boolean checkIfUserIsOnMobileData()
    {
        // Stays false when neither Wi-Fi nor mobile is connected or connecting.
        boolean isDataOnMobile=false;
        ConnectivityManager connec = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi wins when both are up, so no cellular warning is shown in that case.
        if ( wifi.isConnectedOrConnecting() ){
            //wifi
            isDataOnMobile=false;
        }else if ( mobile.isConnectedOrConnecting() ) {
            //mobile
            isDataOnMobile = true;
        }
        return isDataOnMobile;
    }

}
