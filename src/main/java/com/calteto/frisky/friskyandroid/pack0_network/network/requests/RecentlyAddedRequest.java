package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Gets a page of recently added episodes. The tab shows its own spinner, so no dialog.
 */
public class RecentlyAddedRequest extends BaseApiRequest {
    /**
     * Id of the last episode already shown; the server answers the episodes older than it.
     * Null asks for the first page.
     */
    public String after;

    public RecentlyAddedRequest(Context context, String after) {
        super(context, NetworkingHelper.RECENTLY_ADDED_REQUEST, "RecentlyAdded", false);
        // FriskyApiService sends this as the "before" query of episodes/recent; Retrofit leaves
        // out a null query, which gives the first page.
        this.after = after;
    }
}
