package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

/**
 * What every request hands to NetworkingHelper: which API to call (one of the
 * NetworkingHelper.*_REQUEST numbers), a name for the log, the Context for the toast and the
 * progress dialog, and whether that dialog is shown while the call runs.
 */
public abstract class BaseApiRequest {
    /**
     * Picks the endpoint. Subclasses pass their NetworkingHelper constant and add fields for its
     * parameters.
     */
    public int apiToCall;
    public String apiName;
    public Context mContext;
    public boolean showProgressDialog;

    /**
     * Only subclasses build requests, each fixing its own apiToCall.
     */
    protected BaseApiRequest(Context context, int apiToCall, String apiName, boolean showProgressDialog) {
        this.mContext = context;
        this.apiToCall = apiToCall;
        this.apiName = apiName;
        this.showProgressDialog = showProgressDialog;
    }
}
