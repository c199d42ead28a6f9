/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Result: the value a successful
 * Twitter call hands to its Callback. The Twitter sign-in service is not rebuilt here.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public T data;
}
