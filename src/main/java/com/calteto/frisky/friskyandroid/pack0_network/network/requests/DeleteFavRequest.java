package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Removes an episode from the favourites of the user with this token.
 */
public class DeleteFavRequest extends BaseApiRequest {
    public String episodeId;
    public String userToken;

    public DeleteFavRequest(Context context, String episodeId, String userToken) {
        // No progress dialog; "DeleteFav" only names the call in the log. The fields match
        // AddToFavsRequest.
        super(context, NetworkingHelper.DELETE_FAV_REQUEST, "DeleteFav", false);
        this.episodeId = episodeId;
        this.userToken = userToken;
    }
}
