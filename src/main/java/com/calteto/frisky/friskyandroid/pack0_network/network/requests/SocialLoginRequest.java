package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack0_network.network.models.SocialLoginData;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Logs in (or signs up) with the account data of a Google, Facebook or Twitter sign-in.
 */
public class SocialLoginRequest extends BaseApiRequest {
    public SocialLoginData socialLoginData;

    public SocialLoginRequest(Context context, SocialLoginData socialLoginData, String unusedExtra, boolean showProgressDialog) {
        super(context, NetworkingHelper.SOCIAL_LOGIN_REQUEST, "SocialLogin", showProgressDialog);
        // The server needs nothing besides the social data; callers pass "" as the third argument.
        this.socialLoginData = socialLoginData;
    }
}
