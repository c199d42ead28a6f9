package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Asks the server to mail a password reset to this address.
 */
public class ResetPasswordRequest extends BaseApiRequest {
    public String emailID;

    public ResetPasswordRequest(Context context, String emailID) {
        // True shows a progress dialog while the request runs; the address goes out as the "email"
        // form field.
        super(context, NetworkingHelper.RESET_PASS_REQUEST, "ResetPassword", true);
        this.emailID = emailID;
    }
}
