/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback: receives the outcome of a
 * Twitter call. The Twitter sign-in service is not rebuilt here.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
