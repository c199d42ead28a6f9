/*
 * Binds the fragment's list of offline sets to RecyclerView rows, filling each row with the set's
 * title, artist, formatted air date and image. It also reads two shared sources: the download
 * manager decides whether a progress percentage or the options menu shows, and the application's
 * streaming state for the episode picks a play icon, a pause icon or a spinner. Clicks on the menu
 * and play icons go back through a Callbacks object with the row's position, and clicks made
 * before a callback is set are dropped. Rows whose episodeID is null get no data and no click
 * handlers.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OfflineSetsAdapter extends RecyclerView.Adapter<OfflineSetsAdapter.MyViewHolder> {


    private static final String TAG = "OfflineSetsAdapter";
    /**
     * The same list object the fragment holds, not a copy, so the fragment's removals and
     * percentage updates are what this adapter draws once it is notified.
     */
    private List<OfflineSet> offlineSetList;

    public void setCallback(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    private Callbacks mCallbacks;

    /**
     * Used only for its hosting activity, which gives Picasso its context and gives access to the
     * application's streaming state.
     */
    private OfflineSetsFragment offlineSetsFragment;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView deleteTv;
        private RelativeLayout percentContainer;
        private TextView percentageTv;
        private ImageView episodeImage;
        private TextView episodeShowTitle;
        private TextView episodeArtistTitle;
        private TextView episodeAirStartDate;
        private ImageView menu;
        private ImageView playPauseIcon;
        private ProgressBar mProgressBar;

        public MyViewHolder(View view) {
            super(view);
            percentageTv = (TextView) view.findViewById(R.id.percentage_text);
            percentContainer = (RelativeLayout) view.findViewById(R.id.percent_container);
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

    public OfflineSetsAdapter(List<OfflineSet> offlineSetList, OfflineSetsFragment offlineSetsFragment) {
        this.offlineSetList = offlineSetList;
        this.offlineSetsFragment = offlineSetsFragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_episode_list_for_offline, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        OfflineSet episodeToconfigure = offlineSetList.get(position);

        // A recycled holder may still show the delete label or spinner from its previous row, so
        // both are hidden first; the spinner returns only in the BUFFERING or WAITING_FOR_URL case
        // of setDataForValidRow.
        holder.deleteTv.setVisibility(View.GONE);
        holder.mProgressBar.setVisibility(View.GONE);
        if (episodeToconfigure.episodeID != null) {
            // Recomputed on every bind by turning airStart from the yyyy-MM-dd HH:mm:ss form into
            // the d MMMM yyyy form that the date field shows.
            episodeToconfigure.mProcessedDate = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", episodeToconfigure.airStart);
            setDataForValidRow(holder, episodeToconfigure);
            holder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        // The holder's current position, which follows rows removed without a
                        // rebind.
                        mCallbacks.onOptionnsMenuClicked(holder.getAdapterPosition());
                    }
                }
            });
            holder.playPauseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null) {
                        mCallbacks.handleEpisodeItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * A download in progress wins over the menu: while this episode is downloading, the percentage
     * shows and the menu icon is hidden, so its options cannot be opened until the row is rebound
     * after the download.
     */
    private void setDataForValidRow(MyViewHolder holder, final OfflineSet episodeToconfigure) {
        if (episodeToconfigure.episodeID != null) {
            if (FriskyDownloadManager.getInstance().checkIfThisEpisodesDownloadIsInProgress(episodeToconfigure.episodeID)) {
                holder.percentContainer.setVisibility(View.VISIBLE);
                // The percentage comes from the download manager's latest progress event, not from
                // this set's stored value, and is written back onto the set before it is shown as,
                // for example, "42 %".
                episodeToconfigure.downloadPercentage = FriskyDownloadManager.getInstance().getmDownloadprogressEvent().progress;
                holder.percentageTv.setText(episodeToconfigure.downloadPercentage + " %");
                holder.menu.setVisibility(View.GONE);
            } else {
                holder.percentContainer.setVisibility(View.GONE);
                holder.menu.setVisibility(View.VISIBLE);
            }

            holder.episodeShowTitle.setText(episodeToconfigure.songTitle);
            holder.episodeArtistTitle.setText(episodeToconfigure.artistName);
            holder.episodeAirStartDate.setText(episodeToconfigure.mProcessedDate);
            Picasso.with(offlineSetsFragment.getActivity()).load(episodeToconfigure.imageUrl).into(holder.episodeImage);
            //Show the play/pause/buffering state of this episode.
            if (episodeToconfigure.episodeID != null) {
                AudioStreamingState theAudioStreamingStateForThisEpisode = ((FriskyApplication) offlineSetsFragment.getActivity().getApplication()).getTheAudioStreamingStateForThisEpisode(episodeToconfigure.episodeID);
                // The switch has no default branch, so any other state leaves the spinner hidden
                // from onBindViewHolder and the play icon as the recycled view last had it.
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
        // A null list counts as zero rows instead of throwing.
        if (offlineSetList != null)
            return offlineSetList.size();
        else
            return 0;
    }


    /**
     * Implemented by the fragment in setAdapterToOfflineSetsRecyclerView; both methods receive the
     * holder's adapter position at click time.
     */
    interface Callbacks {
        void onOptionnsMenuClicked(int position);

        void handleEpisodeItemClick(int position);
    }


}
