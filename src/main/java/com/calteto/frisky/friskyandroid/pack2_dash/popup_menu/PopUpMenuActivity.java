package com.calteto.frisky.friskyandroid.pack2_dash.popup_menu;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.FavsManager;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.MyPrefManager;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.squareup.picasso.Picasso;

/**
 * The item menu opened by Dashboard.showPopUpMenuWithAnimation for
 * {@link FriskyApplication#friskyMusicItemToShare}: share, add to / remove from favourites, and the
 * offline row that {@link PopupOfflineActivity} drives. A tap outside the menu closes it.
 */
public class PopUpMenuActivity extends PopupOfflineActivity {
    private static final String TAG = "PopUpMenuActivity";

    /**
     * The favourites row asks for a login of its own, so its result retries that row and not the
     * offline one (which uses LOGIN_REQUEST_CODE).
     */
    static final int FAV_LOGIN_REQUEST_CODE = 1003;

    private static final String addToFavText = "Add to My Favorites";
    private static final String removeFromFavText = "Remove from My Favorites";

    private TextView favTv;
    private ImageView favImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_menu_layout);

        FriskyApplication app = (FriskyApplication) getApplication();
        // There is nothing to act on without a shared item.
        if (app.friskyMusicItemToShare == null) {
            finish();
            return;
        }

        // Wires the offline row and asks the server for the set's track list.
        setupOnCreateForOffline();

        showEpisodeDetails(app.friskyMusicItemToShare);
        initCloseControls();
        initShareRow();
        initFavRow();
    }

    private void showEpisodeDetails(FriskyMusicItem item) {
        ImageView episodeImage = (ImageView) findViewById(R.id.popup_episode_img);
        TextView episodeName = (TextView) findViewById(R.id.popup_episode_name);
        TextView artistName = (TextView) findViewById(R.id.popup_artist_name);

        episodeName.setText(item.songTitle);
        artistName.setText(item.artistName);
        Picasso.with(this).load(item.imageUrl).into(episodeImage);
    }

    private void initCloseControls() {
        // A tap on the scrim around the menu closes it; the menu body is clickable in the layout,
        // so its own taps never reach the scrim.
        findViewById(R.id.popup_parent_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.popup_close_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initShareRow() {
        findViewById(R.id.share_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriskyApplication app = (FriskyApplication) getApplication();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The subject is the title and the body is the share URL. The chooser is shown on
                // every share.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, app.friskyMusicItemToShare.songTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, app.friskyMusicItemToShare.fullUrlForShare);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
    }

    private void initFavRow() {
        favTv = (TextView) findViewById(R.id.fav_tv);
        favImage = (ImageView) findViewById(R.id.fav_img);

        FriskyApplication app = (FriskyApplication) getApplication();
        // The first label reflects the local favourites database at the moment the menu opens.
        showFavState(FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(this, app.friskyMusicItemToShare.episodeID));

        findViewById(R.id.fav_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriskyApplication app = (FriskyApplication) getApplication();
                // Read again at tap time, since this is a field of the application.
                if (app.friskyMusicItemToShare == null)
                    return;

                // Favourites are kept per user on the server, so a login comes first.
                if (!UserSessionManager.getInstance().isUserAlreadyLoggedIn(PopUpMenuActivity.this)) {
                    Intent intent = new Intent(PopUpMenuActivity.this, LoginActivity.class);
                    // The result is routed by FAV_LOGIN_REQUEST_CODE, the code passed to
                    // startActivityForResult, not by this extra.
                    intent.putExtra("START_LOGIN_ACT_FOR_RESULT", LOGIN_REQUEST_CODE);
                    startActivityForResult(intent, FAV_LOGIN_REQUEST_CODE);
                    return;
                }

                // The database decides between add and remove, not the label currently shown.
                if (FavsManager.getInstance().checkIfThisEpisodeIsInUsersFavDatabase(PopUpMenuActivity.this, app.friskyMusicItemToShare.episodeID)) {
                    FavsManager.getInstance().removehisEpisodeFromUsersFavDatabase(PopUpMenuActivity.this, app.friskyMusicItemToShare);
                    showFavState(false);
                } else {
                    FavsManager.getInstance().addThisEpisodeToUsersFavDatabase(PopUpMenuActivity.this, app.friskyMusicItemToShare);
                    showFavState(true);
                    // Shown only after an add, never after a remove.
                    showFavDialogFirstTime();
                }
            }
        });
    }

    private void showFavState(boolean isInFavs) {
        if (isInFavs) {
            favTv.setText(removeFromFavText);
            favImage.setImageResource(R.drawable.popup_menu_ic_fav_added);
        } else {
            favTv.setText(addToFavText);
            favImage.setImageResource(R.drawable.popup_menu_ic_fav);
        }
    }

    /**
     * Preference 16 is set on the first add, so the note on where favourites are kept appears once
     * per install.
     */
    private void showFavDialogFirstTime() {
        Object isFavDialogShown = MyPrefManager.getInstance().getData(this, MyPrefManager.FAV_DILOG_SHOWN);
        // Any stored value counts as shown; only a never-saved preference shows the note. The flag
        // is saved before the dialog appears.
        if (isFavDialogShown == null) {
            MyPrefManager.getInstance().saveData(this, MyPrefManager.FAV_DILOG_SHOWN, "YES");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Added to My Favorites. You can find your favorite sets under My Frisky.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CELLULAR_DATA_WARNING:
                // "Download anyway" allows downloads on mobile data from now on, so the warning
                // is not shown again.
                if (resultCode == RESULT_OK) {
                    MyPrefManager.getInstance().saveData(this, MyPrefManager.MOBILE_DATA_DOWNLOAD_ENABLED, "YES");
                    startDownLoad();
                }
                break;
            case LOGIN_REQUEST_CODE:
                // Back from login or subscription: the offline row runs its checks again.
                if (resultCode == RESULT_OK) {
                    // Runs the row's listener again, so every check of a real tap is repeated.
                    findViewById(R.id.offline_rl).performClick();
                }
                break;
            case FAV_LOGIN_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Repeats the favourites tap, so the add or remove happens without a second
                    // tap after login.
                    findViewById(R.id.fav_rl).performClick();
                }
                break;
            case NO_INTERNET_REQUEST:
                // Cleared on any result from that request, whatever the result code.
                isNoInternetDialogAlreadyShown = false;
                break;
            default:
                // Other request codes are only logged.
                Logger.log(TAG, "Unhandled request code " + requestCode);
        }
    }
}
