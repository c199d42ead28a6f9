/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterException: the error a failed
 * Twitter call hands to its Callback. The Twitter sign-in service is not rebuilt here.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
