package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Adds an episode to the favourites of the user with this token.
 */
public class AddToFavsRequest extends BaseApiRequest {
    public String episodeId;
    public String userToken;

    public AddToFavsRequest(Context context, String episodeId, String userToken) {
        // No progress dialog; "AddToFavs" only names the call in the log.
        super(context, NetworkingHelper.ADD_FAV_REQUEST, "AddToFavs", false);
        this.episodeId = episodeId;
        this.userToken = userToken;
    }
}
