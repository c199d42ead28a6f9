/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterSession. The Twitter sign-in
 * service is not rebuilt here; this keeps only the members the app reads.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    /**
     * Nothing sets these, so getAuthToken always gives null and getUserId gives 0.
     */
    private TwitterAuthToken authToken;
    private long userId;

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public long getUserId() {
        return userId;
    }
}
