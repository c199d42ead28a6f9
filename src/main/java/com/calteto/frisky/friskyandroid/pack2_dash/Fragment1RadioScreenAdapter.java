/*
 * Binds the radio channel list to grid cells and reports taps back through the Callbacks the
 * fragment sets. Each bind picks a layout by whether the item has an episodeID. A valid row shows
 * the song title, artist, formatted air date, artwork loaded with Picasso, and a play, pause or
 * spinner state read from the application. A row without an episode shows placeholder artwork and
 * blank text. The channel name selects the label color and, for rows without an episode, the
 * placeholder image. The list passed in by the fragment is held by reference, not copied.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment1RadioScreenAdapter extends RecyclerView.Adapter {
    //data members
    private ArrayList<FriskyMusicItem> stationsList;
    private Fragment1Radio fragment1Radio;
    //Interface to handle on click actions by adapting class'es
    interface Callbacks {
        /**
         * The position passed is the one the cell received at its last bind.
         */
        public void handleRadioItemClick(int position);

        public void handleMenuItemClick(int position);
    }

    //Callback
    private Callbacks mCallbacks;

    //Setter
    public void setCallback(Callbacks cb) {
        // The callback may stay null; every click listener checks for that before calling it.
        mCallbacks = cb;
    }


    /**
     * The fragment is used only through its activity, to reach the application and to give Picasso
     * a context, so binding needs it attached.
     */
    public Fragment1RadioScreenAdapter(Fragment1Radio fragment, ArrayList<FriskyMusicItem> data) {
        stationsList = data;
        this.fragment1Radio = fragment;
    }

    /**
     * Looks up each view of row_episode_grid once per holder, so binds only set values.
     */
    public class RadioItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView menuClickable;
        private ImageView radioStreamingIcon, menuImage;
        private TextView channelName, episodeShowTitle, episodeArtistTitle, episodeAirStartDate;
        private ImageView episodeImage;
        private ImageView playPauseIcon;
        private ProgressBar mProgressBar;


        public RadioItemViewHolder(View itemView) {
            super(itemView);
            radioStreamingIcon = (ImageView) itemView.findViewById(R.id.radio_streaming_icn);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            // Hidden at creation; each bind then sets it, through the state switch for valid rows
            // and through setDataForInvalidRow otherwise.
            mProgressBar.setVisibility(View.GONE);
            menuClickable = (ImageView) itemView.findViewById(R.id.menu_clickable);
            episodeImage = (ImageView) itemView.findViewById(R.id.img_android);
            menuImage = (ImageView) itemView.findViewById(R.id.menu);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            episodeShowTitle = (TextView) itemView.findViewById(R.id.episode_name);
            episodeArtistTitle = (TextView) itemView.findViewById(R.id.artist_name);
            episodeAirStartDate = (TextView) itemView.findViewById(R.id.date);
            playPauseIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        }
    }

    /**
     * Any exception while binding is caught and printed, and that cell keeps whatever its recycled
     * holder last showed.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            final RadioItemViewHolder vh = (RadioItemViewHolder) holder;
            final FriskyMusicItem radioItem = stationsList.get(position);
            if (radioItem.episodeID != null) {
                // Converts the air-start text from "yyyy-MM-dd HH:mm:ss" to day, full month name
                // and year, and caches it on the item for setDataForValidRow.
                radioItem.mProcessedDate = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", radioItem.airStart);
                FriskyApplication friskyApplication = ((FriskyApplication) fragment1Radio.getActivity().getApplication());
                // State is looked up by channel name, not by episode.
                AudioStreamingState audioState = friskyApplication.getTheAudioStreamingStateForRadioItem(radioItem.channelName);
                // BUFFERING and WAITING_FOR_URL both show the spinner and hide the icon. PLAYING
                // shows pause and STOPPED shows play, both with the spinner hidden.
                switch (audioState) {
                    case PLAYING:
                        vh.mProgressBar.setVisibility(View.GONE);
                        vh.playPauseIcon.setVisibility(View.VISIBLE);
                        vh.playPauseIcon.setImageResource(R.drawable.ic_pause);
                        break;
                    case BUFFERING:
                    case WAITING_FOR_URL:
                        vh.mProgressBar.setVisibility(View.VISIBLE);
                        vh.playPauseIcon.setVisibility(View.GONE);
                        break;
                    case STOPPED:
                        vh.mProgressBar.setVisibility(View.GONE);
                        vh.playPauseIcon.setVisibility(View.VISIBLE);
                        vh.playPauseIcon.setImageResource(R.drawable.ic_play);
                        break;
                }
                setDataForValidRow(vh, radioItem);
                // The listener captures the position of this bind and is set again on every bind,
                // so a recycled holder reports its current row.
                vh.episodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.handleRadioItemClick(position);
                        }
                    }
                });
                
                vh.menuClickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.handleMenuItemClick(position);
                        }
                    }
                });
            } else {
                vh.radioStreamingIcon.setVisibility(View.GONE);
                vh.channelName.setText(radioItem.channelName);
                setDataForInvalidRow(vh, radioItem);
                // Clearing the menu listener stops a recycled holder from reporting menu taps for
                // a row without an episode.
                vh.menuClickable.setOnClickListener(null);
                // Image taps still go out, so the fragment can respond to a channel that has no
                // episode.
                vh.episodeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.handleRadioItemClick(position);
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setDataForValidRow(RadioItemViewHolder vh, FriskyMusicItem item) {
        vh.radioStreamingIcon.setVisibility(View.VISIBLE);
        vh.channelName.setText(item.channelName);
        vh.episodeShowTitle.setText(item.songTitle);
        vh.episodeArtistTitle.setText(item.artistName);
        vh.episodeAirStartDate.setText(item.mProcessedDate);
        Picasso.with(fragment1Radio.getActivity()).load(item.imageUrl).into(vh.episodeImage);
        // Unknown channel names fall to the default, which uses the same color as "frisky".
        switch (item.channelName) {
            case "frisky": {
                vh.channelName.setTextColor(Color.parseColor("#ea2790"));
                break;
            }
            case "chill": {
                vh.channelName.setTextColor(Color.parseColor("#03bdec"));
                break;
            }
            case "deep": {
                vh.channelName.setTextColor(Color.parseColor("#ff0000"));
                break;
            }
            default: {
                vh.channelName.setTextColor(Color.parseColor("#ea2790"));
                break;
            }
        }
    }

    private void setDataForInvalidRow(RadioItemViewHolder vh, FriskyMusicItem item) {
        // Shown again, with the play image and no spinner, because a recycled holder may have been
        // buffering or playing.
        vh.mProgressBar.setVisibility(View.GONE);
        vh.playPauseIcon.setVisibility(View.VISIBLE);
        vh.playPauseIcon.setImageResource(R.drawable.ic_play);
        vh.channelName.setText(item.channelName);
        vh.episodeShowTitle.setText("");
        vh.episodeArtistTitle.setText("");
        vh.episodeAirStartDate.setText("");
        // Each known channel gets its own artwork-not-available image; any other name gets the
        // "frisky" image and color.
        switch (item.channelName) {
            case "frisky": {
                vh.episodeImage.setImageResource(R.drawable.bg_frisky_artwork_notavailable);
                vh.channelName.setTextColor(Color.parseColor("#ea2790"));
                break;
            }
            case "chill": {
                vh.episodeImage.setImageResource(R.drawable.bg_chill_artwork_notavailable);
                vh.channelName.setTextColor(Color.parseColor("#03bdec"));
                break;
            }
            case "deep": {
                vh.episodeImage.setImageResource(R.drawable.bg_deep_artwork_notavailable);
                vh.channelName.setTextColor(Color.parseColor("#ff0000"));
                break;
            }
            default: {
                vh.episodeImage.setImageResource(R.drawable.bg_frisky_artwork_notavailable);
                vh.channelName.setTextColor(Color.parseColor("#ea2790"));
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return stationsList.size();
    }

    /**
     * Every row uses the same layout, so viewType is not read.
     */
    @Override
    public RadioItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_episode_grid, parent, false);
        return new RadioItemViewHolder(view);
    }
}
