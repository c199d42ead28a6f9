/*
 * Adapter shared by the recently-added and trending-mixes fragments. It draws a list of
 * FriskyMusicItem objects as episode grid cells, plus an optional load-more row after the last
 * item. Positions map straight onto list indexes, and the footer takes the slot after the last
 * item when it is enabled. Each cell's spinner or play/pause icon comes from the application's
 * streaming state for that episode ID. Taps on the artwork, the menu icon or the footer go to the
 * Callbacks set by the owning fragment. Cells whose item has no episode ID are blanked and made
 * untappable.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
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

/****************************************************************************************
 * My Grid Adapter class extending RecyclerView.
 ***************************************************************************************/

public class Fragment2and3CommonAdapter extends RecyclerView.Adapter {

    /**
     * View type codes. TYPE_HEADER is also compared against the position in isPositionHeader,
     * which makes position 0 the header slot.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_FOOTER = 2;

    /**
     * Pattern of the stored airStart text and of the date shown in the cell, both passed to
     * Utilities.formatDateFromString.
     */
    private static final String INPUT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String OUTPUT_DATE_FORMAT = "d MMMM yyyy";

    /**
     * Both flags default to off. The owner turns the footer on with setWithFooter before attaching
     * the adapter, and each flag adds one to getItemCount.
     */
    private boolean mWithHeader = false;
    private boolean mWithFooter = false;
    /**
     * Null until setCallback is called; every click checks it, so earlier taps do nothing.
     */
    private Callbacks mCallbacks;
    /**
     * The list reference is kept, not copied, so the fragment's later appends or its clear are
     * seen at the next bind.
     */
    private ArrayList<FriskyMusicItem> friskyMusicItemArrayList;
    /**
     * Used for its activity, which supplies the application's streaming state and the Picasso
     * context.
     */
    private Fragment fragmentRecentlyAddedOrTrendingMixes;

    public Fragment2and3CommonAdapter(Fragment fragment, ArrayList<FriskyMusicItem> friskyMusicItemArrayList) {
        this.friskyMusicItemArrayList = friskyMusicItemArrayList;
        this.fragmentRecentlyAddedOrTrendingMixes = fragment;
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View theView;
        // Only TYPE_FOOTER gets the load-more row; both TYPE_ITEM and TYPE_HEADER get an episode
        // cell.
        if (viewType == TYPE_FOOTER) {
            theView = View.inflate(parent.getContext(), R.layout.row_loadmore, null);
            return new LoadMoreViewHolder(theView);
        } else {
            theView = View.inflate(parent.getContext(), R.layout.row_episode_grid, null);
            return new RecentlyAddedHolder(theView);
        }
    }

    @Override
    public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, final int position) {
        try {
            // The footer listener is set again on each bind and only forwards to the callback,
            // which decides whether a next page exists.
            if (holder instanceof LoadMoreViewHolder) {
                //LoadMore
                ((LoadMoreViewHolder) holder).loadMoreTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallbacks != null) {
                            mCallbacks.onClickLoadMore();
                        }
                    }
                });
            } else {
                RecentlyAddedHolder myRowViewHolder = (RecentlyAddedHolder) holder;
                // The channel label is hidden on every bind.
                myRowViewHolder.channelName.setVisibility(View.GONE);

                //Getting the audioStreamingRadioState for this episode
                final FriskyMusicItem friskyMusicItem = friskyMusicItemArrayList.get(position);
                // Rows with an ID get state, data and click listeners; an item whose ID is null
                // goes to setDataForInvalidRow.
                if (friskyMusicItem.episodeID != null) {
                    // The state is looked up by episode ID when the row is bound, so the icon
                    // changes only when the row is bound again.
                    AudioStreamingState theAudioStreamingStateForThisEpisode = ((FriskyApplication) fragmentRecentlyAddedOrTrendingMixes.getActivity().getApplication()).getTheAudioStreamingStateForThisEpisode(friskyMusicItem.episodeID);
                    //Show the buffering progress or the play/pause icon for this episode's state
                    switch (theAudioStreamingStateForThisEpisode) {
                        // Waiting for a URL and buffering both show the spinner in place of the
                        // icon. Playing shows pause and stopped shows play, both hiding the
                        // spinner.
                        case BUFFERING:
                        case WAITING_FOR_URL:
                            myRowViewHolder.mProgressBar.setVisibility(View.VISIBLE);
                            myRowViewHolder.playPauseIcon.setVisibility(View.GONE);
                            break;
                        case PLAYING:
                            myRowViewHolder.mProgressBar.setVisibility(View.GONE);
                            myRowViewHolder.playPauseIcon.setVisibility(View.VISIBLE);
                            myRowViewHolder.playPauseIcon.setImageResource(R.drawable.ic_pause);
                            break;
                        case STOPPED:
                            myRowViewHolder.mProgressBar.setVisibility(View.GONE);
                            myRowViewHolder.playPauseIcon.setVisibility(View.VISIBLE);
                            myRowViewHolder.playPauseIcon.setImageResource(R.drawable.ic_play);
                            break;
                    }
                    //formatting the Date in local Variable
                    friskyMusicItem.mProcessedDate = Utilities.formatDateFromString(INPUT_DATE_FORMAT, OUTPUT_DATE_FORMAT, friskyMusicItem.airStart);
                    //Set Data for the valid row
                    setDataForValidRow(myRowViewHolder, friskyMusicItem);
                    // The position is captured when the row is bound, so a click reports the index
                    // the row had at its last bind.
                    myRowViewHolder.episodeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallbacks != null) {
                                mCallbacks.handleEpisodeItemClick(position);
                            }
                        }
                    });
                    myRowViewHolder.menuClickable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallbacks != null) {
                                mCallbacks.handleMenuItemClick(position);
                            }
                        }
                    });
                } else
                    //Set Data for the invalid row
                    setDataForInvalidRow(myRowViewHolder);
            }
        } catch (Exception e) {
            // An exception while binding is printed, and the row may be left partly filled.
            e.printStackTrace();
        }
    }

    /**
     * Example: with 6 items and the footer on, getItemCount is 7; only position 6 returns
     * TYPE_FOOTER and positions 0 to 5 are items.
     */
    @Override
    public int getItemViewType(int position) {
        if (mWithHeader && isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        if (mWithFooter && isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The item count plus one for each enabled extra row; with the footer on and an empty list
        // the count is 1, a lone load-more row.
        int itemCount = friskyMusicItemArrayList.size();
        if (mWithHeader) {
            itemCount++;
        }
        if (mWithFooter) {
            itemCount++;
        }
        return itemCount;
    }

    // Returns true if this position is Footer
    public boolean isPositionFooter(int position) {
        // The last position counts as the footer only while the footer is on.
        return position == getItemCount() - 1 && mWithFooter;
    }

    // Returns true if this position is Header
    public boolean isPositionHeader(int position) {
        // True for position 0, since TYPE_HEADER is 0, and only while the header is on.
        return position == TYPE_HEADER && mWithHeader;
    }

    //Set Adapter with Header or not
    public void setWithHeader(boolean mWithHeader) {
        this.mWithHeader = mWithHeader;
    }

    //Set Adapter with setWithFooter or not
    public void setWithFooter(boolean mWithFooter) {
        this.mWithFooter = mWithFooter;
    }

    //Send Callback
    public void setCallback(Callbacks callback) {
        mCallbacks = callback;
    }

    /**
     * Implemented by each owning fragment; the positions passed are list indexes as they were at
     * bind time.
     */
    interface Callbacks {
        //When Load More Item is clicked
        void onClickLoadMore();

        //When Episode Item is clicked
        void handleEpisodeItemClick(int position);

        //When Menu ITem is clicked
        void handleMenuItemClick(int position);
    }


    /***************************************************************************************
     * - Sub - Class
     ***************************************************************************************/

    /****************************
     * Load More Row View Holder
     ****************************/

    public class LoadMoreViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        private TextView loadMoreTv;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreTv = (TextView) itemView.findViewById(R.id.tv_load_more);
        }
    }


    /************************
     * Row View Holder (One)
     ***********************/

    public class RecentlyAddedHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        private ProgressBar mProgressBar;
        private ImageView radioStreamingIcon, episodeImage, playPauseIcon, menuClickable;
        private TextView episodeShowTitle, episodeArtistTitle, episodeAirStartDate, channelName;

        public RecentlyAddedHolder(View itemView) {
            super(itemView);
            // The spinner and the radio streaming icon start hidden. Only onBindViewHolder shows
            // the spinner, and nothing here shows the radio icon.
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.GONE);
            radioStreamingIcon = (ImageView) itemView.findViewById(R.id.radio_streaming_icn);
            radioStreamingIcon.setVisibility(View.GONE);
            episodeImage = (ImageView) itemView.findViewById(R.id.img_android);
            menuClickable = (ImageView) itemView.findViewById(R.id.menu_clickable);
            channelName = (TextView) itemView.findViewById(R.id.channel_name);
            episodeShowTitle = (TextView) itemView.findViewById(R.id.episode_name);
            episodeArtistTitle = (TextView) itemView.findViewById(R.id.artist_name);
            episodeAirStartDate = (TextView) itemView.findViewById(R.id.date);
            playPauseIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        }
    }

    /**************************************
     * Method for the Setting Up The Data
     *************************************/

    private void setDataForValidRow(RecentlyAddedHolder myRowViewHolder, FriskyMusicItem friskyMusicItem) {
        // Repeats the caller's ID check; with a null ID no view is changed.
        if (friskyMusicItem.episodeID != null) {
            myRowViewHolder.episodeShowTitle.setText(friskyMusicItem.songTitle);
            myRowViewHolder.episodeArtistTitle.setText(friskyMusicItem.artistName);
            myRowViewHolder.episodeAirStartDate.setText(friskyMusicItem.mProcessedDate);
            // Picasso loads imageUrl into the artwork view in the background, using the fragment's
            // activity as its context.
            Picasso.with(fragmentRecentlyAddedOrTrendingMixes.getActivity()).load(friskyMusicItem.imageUrl)
                    .into(myRowViewHolder.episodeImage);
        }
    }

    // Show the default image and blank texts when the episode has no ID
    private void setDataForInvalidRow(final RecentlyAddedHolder myRowViewHolder) {
        // A recycled row keeps no spinner and no taps from the episode it showed before.
        myRowViewHolder.mProgressBar.setVisibility(View.GONE);
        myRowViewHolder.episodeImage.setOnClickListener(null);
        myRowViewHolder.menuClickable.setOnClickListener(null);
        // The play/pause icon is hidden too, so the blank cell shows no playback state.
        myRowViewHolder.playPauseIcon.setVisibility(View.GONE);
        myRowViewHolder.episodeImage.setImageResource(R.drawable.bg_frisky_artwork_notavailable);
        myRowViewHolder.episodeShowTitle.setText("");
        myRowViewHolder.episodeArtistTitle.setText("");
        myRowViewHolder.episodeAirStartDate.setText("");
    }

}
