/*
 * Binds the now-playing item to a mini player layout: title, artist, date, artwork, a radio badge,
 * and a play, pause or buffering indicator. Showing the player makes the layout visible and calls
 * the abstract onPlayerVisibilityChanged with its height, so a subclass decides how the rest of
 * the screen responds.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.squareup.picasso.Picasso;

public abstract class DashMiniPlayer {

    RelativeLayout playerLayout;
    private ImageView playerImage;
    public ImageView playPauseIcon;
    private ImageView radioStreamIcon;

    private TextView songTitle;
    private TextView artistName;
    private TextView date;

    ProgressBar mProgressBar;

    public int position;

    FriskyMusicItem friskyMusicItem;

    /**
     * Looks up every child view once; the placeholder texts remain until the first non-null item
     * is shown, and the spinner starts hidden.
     */
    DashMiniPlayer(RelativeLayout pl) {
        playerLayout = pl;

        playerImage = (ImageView) pl.findViewById(R.id.player_image);
        playPauseIcon = (ImageView) pl.findViewById(R.id.player_icon);
        radioStreamIcon = (ImageView) pl.findViewById(R.id.player_radio_btn);

        songTitle = (TextView) pl.findViewById(R.id.episode_name);
        artistName = (TextView) pl.findViewById(R.id.player_artist_name);

        date = (TextView) pl.findViewById(R.id.date);
        mProgressBar = (ProgressBar) pl.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.GONE);

        songTitle.setText("SongTitle");
        artistName.setText("artistName");
        date.setText("date");
    }

    public void showMiniPlayerUsingNowPlayingSongDetails(FriskyMusicItem item) {

        // A null item is ignored, leaving the previous contents and visibility in place.
        if (item != null) {
            friskyMusicItem = item;

            showPlayer();

            // The radio badge appears only for items marked as radio streams.
            if (item.isRadioStream) {
                radioStreamIcon.setVisibility(View.VISIBLE);
            } else {
                radioStreamIcon.setVisibility(View.GONE);
            }

            songTitle.setText(item.songTitle);
            artistName.setText(item.artistName);
            date.setText(item.mProcessedDate);

            // Picasso fetches the artwork in the background and sets it on playerImage when it
            // arrives.
            Picasso.with(playerLayout.getContext())
                    .load(item.imageUrl)
                    .into(playerImage);
            // STOPPED shows the play icon, BUFFERING swaps the icon for the spinner, and any other
            // state shows the pause icon, so a state without its own case is shown as playing.
            switch (item.episodeStreamingState) {
                case STOPPED: {
                    playPauseIcon.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    playPauseIcon.setImageResource(R.drawable.ic_play_miniplayer);
                    break;
                }
                case BUFFERING: {

                    playPauseIcon.setVisibility(View.INVISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);

                    break;
                }
                default: {
                    playPauseIcon.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    playPauseIcon.setImageResource(R.drawable.ic_pause_miniplayer);
                    break;
                }
            }

        }


    }


    private void showPlayer() {

        playerLayout.setVisibility(View.VISIBLE);
        // getHeight gives the last laid-out height, which is 0 before the layout has been
        // measured, so the first call may report 0.
        onPlayerVisibilityChanged(View.VISIBLE, playerLayout.getHeight());

    }

    private void hidePlayer() {

        playerLayout.setVisibility(View.GONE);
        onPlayerVisibilityChanged(View.GONE, playerLayout.getHeight());

    }

    /**
     * Receives the new visibility and the layout's current height each time the player is shown or
     * hidden.
     */
    public abstract void onPlayerVisibilityChanged(int visibility, int height);


}
