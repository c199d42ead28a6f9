/*
 * Carries the term for NetworkingHelper under the SEARCH_REQUEST id; unlike the fixed-flag
 * requests, the caller decides whether a progress dialog shows while it runs.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Searches the episodes for a term.
 */
public class SearchRequest extends BaseApiRequest {
    public String searchTerm;

    public SearchRequest(Context context, String searchTerm, boolean showProgressDialog) {
        super(context, NetworkingHelper.SEARCH_REQUEST, "Search", showProgressDialog);
        this.searchTerm = searchTerm;
    }
}
