package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Gets a page of trending mixes. The tab shows its own spinner, so no dialog.
 */
public class TrendingMixesRequest extends BaseApiRequest {
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Token of the next page, from the previous answer's links.prev; null asks for the first page.
     */
    public String continue_token;
    /**
     * Sent as the "limit" query of episodes/trending. It starts at 10 per page and, being public,
     * can be changed before the request runs.
     */
    public int limit = DEFAULT_PAGE_SIZE;

    public TrendingMixesRequest(Context context, String continue_token) {
        super(context, NetworkingHelper.TRENDING_MIXES_REQUEST, "TrendingMixes", false);
        this.continue_token = continue_token;
    }
}
