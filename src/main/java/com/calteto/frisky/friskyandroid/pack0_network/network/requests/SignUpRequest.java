/*
 * Holds the credentials for NetworkingHelper under SIGN_UP_REQUEST; SignUpActivity fills userName
 * with the entered email and passes true, so a progress dialog shows during sign-up.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Creates an account with a user name and password.
 */
public class SignUpRequest extends BaseApiRequest {
    public String userName;
    public String password;

    public SignUpRequest(Context context, String userName, String password, boolean showProgressDialog) {
        super(context, NetworkingHelper.SIGN_UP_REQUEST, "SignUp", showProgressDialog);
        this.userName = userName;
        this.password = password;
    }
}
