package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Gets the URL to stream an episode from, or to download it from when isDownloadCall. It is
 * built with an application Context, which cannot show a dialog, so no dialog.
 */
public class EpisodePlayBackUrlRequest extends BaseApiRequest {
    public String episodeId;
    /**
     * The user's token, sent so the server can check the subscription.
     */
    public String guestId;
    public boolean isDownloadCall;

    public EpisodePlayBackUrlRequest(Context context, String episodeId, String userToken, boolean isDownloadCall) {
        // Always no dialog, whatever the caller; FriskyMusicPlayer builds it with the application
        // Context.
        super(context, NetworkingHelper.EPISODE_PLAYBACK_URL_REQUEST, "EpisodePlayBackUrl", false);
        this.episodeId = episodeId;
        // The user token is kept under the name guestId.
        this.guestId = userToken;
        // FriskyMusicPlayer passes false, asking for the streaming URL.
        this.isDownloadCall = isDownloadCall;
    }
}
