package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Logs in with a user name and password; the answer carries the token and the member.
 */
public class LoginRequest extends BaseApiRequest {
    public String userName;
    public String password;

    public LoginRequest(Context context, String userName, String password, boolean showProgressDialog) {
        // Here the caller chooses the dialog. A dialog needs an activity Context, not the
        // application.
        super(context, NetworkingHelper.LOGIN_REQUEST, "Login", showProgressDialog);
        this.userName = userName;
        this.password = password;
    }
}
