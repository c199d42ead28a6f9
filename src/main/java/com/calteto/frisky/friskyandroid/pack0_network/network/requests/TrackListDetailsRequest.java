/*
 * Holds one episode id for NetworkingHelper under GET_TRACKLIST; the constructor always passes
 * true, so a progress dialog shows while the episode loads.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Gets one episode with its track list.
 */
public class TrackListDetailsRequest extends BaseApiRequest {
    public String episodeId;

    public TrackListDetailsRequest(Context context, String episodeId) {
        super(context, NetworkingHelper.GET_TRACKLIST, "TrackListDetails", true);
        this.episodeId = episodeId;
    }
}
