/*
 * Shows a list of favorite music items as rows in a RecyclerView. Each row shows the song title,
 * the artist, the air date reformatted for display, an image loaded with Picasso, and either a
 * play/pause icon or a progress spinner. Which of those two appears depends on the streaming state
 * that the application object reports for the episode. Taps on a row's menu and play icons go to
 * an optional Callbacks listener, together with the row's position at the moment of the tap. The
 * adapter keeps the list it was given by reference, so the caller's changes to that list show up
 * on the next bind or count.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.favorites;

import android.support.v4.app.Fragment;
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
import java.util.List;

public class MusicItemAdapter extends RecyclerView.Adapter<MusicItemAdapter.MyViewHolder> {

    private static final String TAG = "RecentlyPlayedItemsAdapter";

    /**
     * This is the caller's list itself, not a copy; binding and getItemCount read it directly.
     */
    private List<FriskyMusicItem> favoriteItemsList;

    /**
     * Used to reach the hosting activity, both as Picasso's context and to get the application
     * object for playback state.
     */
    private Fragment myFavsFragment;

    private List<FriskyMusicItem> favoritesToDelete;

    /**
     * This can stay null; each click listener checks it when the tap happens, so taps before
     * setCallback are ignored.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onOptionnsMenuClicked(int position);

        void handleEpisodeItemClick(int position);
    }

    /**
     * Can be called at any point after construction, because listeners read mCallbacks on each
     * click rather than capturing it at bind time.
     */
    public void setCallback(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public MusicItemAdapter(List<FriskyMusicItem> myDataset, Fragment fragment) {
        favoriteItemsList = myDataset;
        myFavsFragment = fragment;
        favoritesToDelete = new ArrayList<>();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView episodeImage;
        private TextView episodeShowTitle;
        private TextView episodeArtistTitle;
        private TextView episodeAirStartDate;
        private TextView deleteTv;
        private ImageView menu;
        private ImageView playPauseIcon;
        private ProgressBar mProgressBar;

        /**
         * Looks up each child view once per holder, so the repeated binds of recycled rows skip
         * findViewById.
         */
        public MyViewHolder(View view) {
            super(view);
            episodeImage = view.findViewById(R.id.episode_img);
            episodeShowTitle = view.findViewById(R.id.episode_name);
            episodeArtistTitle = view.findViewById(R.id.artist_name);
            episodeAirStartDate = view.findViewById(R.id.date);
            deleteTv = view.findViewById(R.id.delete_tv);
            menu = view.findViewById(R.id.menu);
            playPauseIcon = view.findViewById(R.id.play_pause_icon);
            mProgressBar = view.findViewById(R.id.progressBar);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_episode_list_for_favorites, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final FriskyMusicItem episode = favoriteItemsList.get(position);

        // Holders are recycled, so both views are reset on every bind; the delete label is always
        // hidden here, and the spinner stays hidden unless the streaming state turns it on.
        holder.deleteTv.setVisibility(View.GONE);

        holder.mProgressBar.setVisibility(View.GONE);

        try {
            // Only items with an episodeID get text, image, state icon and click listeners.
            if (episode.episodeID != null) {

                // Converts the timestamp pattern into day, full month name and year, and stores
                // the result on the item. setDataForValidRow then displays it. An empty airStart
                // leaves mProcessedDate as it was.
                if (episode.airStart != null && episode.airStart.length() > 0)
                    episode.mProcessedDate = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", episode.airStart);

                setDataForValidRow(holder, episode);

                holder.menu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reports the holder's current position, which follows rows removed
                        // without a rebind.
                        if (mCallbacks != null)
                            mCallbacks.onOptionnsMenuClicked(holder.getAdapterPosition());
                    }
                });

                // Like the menu icon, this reports getAdapterPosition() at tap time rather than
                // the bound position.
                holder.playPauseIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null)
                            mCallbacks.handleEpisodeItemClick(holder.getAdapterPosition());
                    }
                });
            }
        }
        catch (Exception ex) {
            // Any failure while binding is only printed, so the row stays partly bound.
            ex.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (favoriteItemsList != null) {
            return favoriteItemsList.size();
        }
        else
            return 0;
    }

    private void setDataForValidRow(MyViewHolder holder, FriskyMusicItem episode) {

        if (episode.episodeID != null) {
            holder.episodeShowTitle.setText(episode.songTitle);
            holder.episodeArtistTitle.setText(episode.artistName);
            holder.episodeAirStartDate.setText(episode.mProcessedDate);
            // Picasso loads the image asynchronously into the recycled ImageView.
            Picasso.with(myFavsFragment.getActivity()).load(episode.imageUrl).into(holder.episodeImage);

            if (episode.episodeID != null) {

                // Requires the activity's Application to be a FriskyApplication; the cast throws
                // otherwise, and that exception ends up in onBindViewHolder's catch.
                AudioStreamingState state = ((FriskyApplication) myFavsFragment.getActivity()
                        .getApplication()).getTheAudioStreamingStateForThisEpisode(episode.episodeID);

                // A state not named below leaves the spinner hidden and the play icon as the last
                // bind left it.
                switch (state) {

                    case STOPPED : holder.mProgressBar.setVisibility(View.GONE);
                        holder.playPauseIcon.setVisibility(View.VISIBLE);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_play_miniplayer);
                        break;

                    case PLAYING : holder.mProgressBar.setVisibility(View.GONE);
                        holder.playPauseIcon.setVisibility(View.VISIBLE);
                        holder.playPauseIcon.setImageResource(R.drawable.ic_pause_miniplayer);
                        break;

                    // BUFFERING and WAITING_FOR_URL both swap the play icon for the spinner.
                    case BUFFERING : holder.mProgressBar.setVisibility(View.VISIBLE);
                        holder.playPauseIcon.setVisibility(View.GONE);
                        break;

                    case WAITING_FOR_URL : holder.mProgressBar.setVisibility(View.VISIBLE);
                        holder.playPauseIcon.setVisibility(View.GONE);
                        break;

                }
            }
        }
    }
}
