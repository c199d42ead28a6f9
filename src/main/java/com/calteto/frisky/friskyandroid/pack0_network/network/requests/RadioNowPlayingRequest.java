package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Gets what each radio channel is playing now. The radio tab shows its own spinner, so no dialog.
 */
public class RadioNowPlayingRequest extends BaseApiRequest {
    public RadioNowPlayingRequest(Context context) {
        // This request carries no fields of its own, so its kind and tag are all it passes on.
        super(context, NetworkingHelper.RADIO_NOW_PLAYING_REQUEST, "RadioNowPlaying", false);
    }
}
