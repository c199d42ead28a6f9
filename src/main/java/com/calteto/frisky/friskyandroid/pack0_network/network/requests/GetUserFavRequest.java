/*
 * Carries the user's token to NetworkingHelper with the GET_FAV_REQUEST number and the log name
 * GetUserFavs; the false flag means no progress dialog is shown during the call.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Gets the favourites of the user with this token.
 */
public class GetUserFavRequest extends BaseApiRequest {
    public String userToken;

    public GetUserFavRequest(Context context, String userToken) {
        super(context, NetworkingHelper.GET_FAV_REQUEST, "GetUserFavs", false);
        this.userToken = userToken;
    }
}
