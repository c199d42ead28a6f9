/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterAuthToken. The Twitter sign-in
 * service is not rebuilt here; this keeps only the members the app reads.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public String token;
    public String secret;
}
