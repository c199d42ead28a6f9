/*
 * Binds recently played episodes to rows showing title, artist, formatted air date, cover image
 * and a play control whose look follows the streaming state kept by FriskyApplication. Taps on a
 * row's options menu or play icon are reported by position through Callbacks, which the fragment
 * sets after building the adapter. The fragment is held only to reach its activity for Picasso and
 * the application, so binding needs it to be attached.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed;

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

import java.util.List;

/**
 * The row layout name says favorites, but this adapter is used for the recently played rows of
 * Fragment4MyFriskyAndRecentlyPlyedScreen.
 */
public class RecentlyPlayedItemsAdapter extends RecyclerView.Adapter<RecentlyPlayedItemsAdapter.MyViewHolder> {


    private static final String TAG = "RecentlyPlayedItemsAdapter";
    /**
     * The caller's list, kept by reference rather than copied here.
     */
    private List<RecentlyPlayedItem> recentlyPlayedItems;
    private Fragment4MyFriskyAndRecentlyPlyedScreen recentlyPlayedFragment;
    private boolean isUndoPressed = false;

    interface Callbacks {

        void onOptionnsMenuClicked(int position);

        void handleEpisodeItemClick(int position);
    }

    /**
     * May be null, in which case taps are ignored.
     */
    private Callbacks mCallbacks;

    public void setCallback(Callbacks callback) {
        this.mCallbacks = callback;
    }

    public RecentlyPlayedItemsAdapter(List<RecentlyPlayedItem> recentlyPlayedItems, Fragment4MyFriskyAndRecentlyPlyedScreen recentlyPlayedFragment) {
        this.recentlyPlayedItems = recentlyPlayedItems;
        this.recentlyPlayedFragment = recentlyPlayedFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_episode_list_for_favorites, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FriskyMusicItem item = recentlyPlayedItems.get(position);

        // Reset on each bind because holders are recycled: the delete label never shows in this
        // list, and the progress bar reappears only through setDataForValidRow.
        holder.deleteTv.setVisibility(View.GONE);
        holder.mProgressBar.setVisibility(View.GONE);

        // A row whose episodeID is null gets no data and no new listeners.
        if(item.episodeID!=null) {
            String currentItemAirStartDate = item.airStart;
            // Reformats the air start from yyyy-MM-dd HH:mm:ss to day, full month name and year,
            // and writes it into the list item's mProcessedDate, which setDataForValidRow shows.
            String currentItemDateFinalVersion = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", currentItemAirStartDate);
            item.mProcessedDate = currentItemDateFinalVersion;

            setDataForValidRow(holder, item);

            //options menu
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position captured when the row was bound; the fragment checks it
                    // against its list.
                    if (mCallbacks != null)
                        mCallbacks.onOptionnsMenuClicked(position);
                }
            });


            // play / pause tap
            holder.playPauseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null)
                        mCallbacks.handleEpisodeItemClick(position);
                }
            });

        }
    }

    private void setDataForValidRow(MyViewHolder holder, FriskyMusicItem item) {

        if(item.episodeID!=null) {
            holder.episodeShowTitle.setText(item.songTitle);
            holder.episodeArtistTitle.setText(item.artistName);
            holder.episodeAirStartDate.setText(item.mProcessedDate);

            // do Picasso magic to load image from Url
            Picasso.with(recentlyPlayedFragment.getActivity()).load(item.imageUrl).into(holder.episodeImage);

            // Show progressBar and hide play button, unless we START PLAYING or STOP
            if (item.episodeID != null) {
                // getActivity() returns null once the fragment is detached, and this line then
                // throws.
                FriskyApplication friskyApplication = (FriskyApplication) recentlyPlayedFragment.getActivity().getApplication();
                AudioStreamingState theAudioStreamingStateForThisEpisode = friskyApplication.getTheAudioStreamingStateForThisEpisode(item.episodeID);
                // STOPPED shows the play icon, PLAYING the pause icon, and BUFFERING or
                // WAITING_FOR_URL hide the icon behind the progress bar; a null state throws here.
                switch (theAudioStreamingStateForThisEpisode) {
                    case STOPPED:
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.playPauseIcon.setVisibility(View.VISIBLE);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_play_miniplayer);
                        break;
                    case PLAYING:
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.playPauseIcon.setVisibility(View.VISIBLE);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_pause_miniplayer);
                        break;
                    case BUFFERING:
                    case WAITING_FOR_URL:
                        holder.mProgressBar.setVisibility(View.VISIBLE);
                        holder.playPauseIcon.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return recentlyPlayedItems != null ? recentlyPlayedItems.size() : 0;
    }

    /**
     * Looks up each row's views once, when the holder is created, so binding does not search the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView episodeImage;
        private TextView episodeShowTitle;
        private TextView episodeArtistTitle;
        private TextView episodeAirStartDate;
        private TextView deleteTv;
        private ImageView playPauseIcon;
        private ProgressBar mProgressBar;
        private ImageView menu;


        public MyViewHolder(View view) {
            super(view);
            episodeImage = (ImageView) view.findViewById(R.id.episode_img);
            episodeShowTitle = (TextView) view.findViewById(R.id.episode_name);
            episodeArtistTitle = (TextView) view.findViewById(R.id.artist_name);
            episodeAirStartDate = (TextView) view.findViewById(R.id.date);
            deleteTv = (TextView) view.findViewById(R.id.delete_tv);
            menu = (ImageView) view.findViewById(R.id.menu);
            playPauseIcon = (ImageView) view.findViewById(R.id.play_pause_icon);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        }
    }
}
