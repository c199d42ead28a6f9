/*
 * Binds a list of track-name strings to RecyclerView rows, one TextView per row. Each row is
 * numbered from its position, except the exact text "Tracklist not available.", which is shown
 * centred with no margins and no number as a placeholder row.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.fullscreenplayer;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import java.util.ArrayList;

public class TrackListAdapter extends RecyclerView.Adapter {


    private ArrayList<String> trackList;

    public TrackListAdapter(ArrayList<String> trackList) {
        this.trackList = trackList;
    }

    @Override
    public TrackListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracklist_item_row, parent, false);
        return new TrackListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            TrackListItemViewHolder viewHolder = (TrackListItemViewHolder) holder;
            String trackName = trackList.get(position);
            // Both branches edit this same params object, and it is set back below, so a recycled
            // row never keeps the other branch's margins or gravity.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.trackName.getLayoutParams();

            //Setting Text for track Name
            if (trackName.equals("Tracklist not available.")) {
                layoutParams.setMargins(0, 0, 0, 0);
                viewHolder.trackName.setGravity(Gravity.CENTER);
                viewHolder.trackName.setText(trackName);
            } else {
                layoutParams.setMargins(Utilities.dpToPx(26), Utilities.dpToPx(10), 0, 0);
                viewHolder.trackName.setGravity(Gravity.LEFT);
                // Positions are zero-based, so a first track "Intro" is shown as "1. Intro".
                String track = (position + 1) + ". " + trackName;
                viewHolder.trackName.setText(track);

            }
            viewHolder.trackName.setLayoutParams(layoutParams);

        } catch (Exception e) {
            // A failed cast or lookup is only printed, and the row keeps whatever text it showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The placeholder entry counts as one item, so a list holding only it shows a single row.
        return trackList.size();
    }


    public class TrackListItemViewHolder extends RecyclerView.ViewHolder {
        private TextView trackName;

        public TrackListItemViewHolder(View itemView) {
            super(itemView);
            trackName = itemView.findViewById(R.id.track_list_row_item_tv);
        }

    }

}
