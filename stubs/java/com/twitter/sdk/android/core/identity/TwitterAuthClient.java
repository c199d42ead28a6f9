/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient. The Twitter
 * sign-in service is not rebuilt here: there is no Twitter app or web page to authorize with, so
 * every sign-in answers failure and no session is ever handed out.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {
    private static final String TAG = "TwitterAuthClient";
    /**
     * Twitter Kit's default request code for its authorization screen.
     */
    private static final int AUTH_REQUEST_CODE = 140;

    /**
     * The real client starts Twitter's authorization screen; the service is absent, so the
     * callback hears failure at once.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }

    /**
     * Stands in for the account lookup (verify credentials) that turns a session into the
     * signed-in user. The service is absent, so the callback hears failure at once.
     */
    public void requestUser(TwitterSession session, Callback<User> callback) {
        callback.failure(new TwitterException("Twitter account details are not available"));
    }

    /**
     * The real client finishes a pending authorization here. authorize never starts one, so a
     * result under the Twitter request code has nothing to complete.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTH_REQUEST_CODE) {
            Log.d(TAG, "No Twitter authorization is pending; result " + resultCode + " ignored");
        }
    }
}
