package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Gets the radio stations with their stream servers. It runs in the background, so no dialog.
 */
public class GetRadioStationsRequest extends BaseApiRequest {
    public GetRadioStationsRequest(Context context) {
        // Only a Context: no user token or other parameter is sent.
        super(context, NetworkingHelper.GET_RADIO_STATIONS_REQUEST, "GetRadioStations", false);
    }
}
