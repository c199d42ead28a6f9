/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.User: the Twitter account the
 * app reads after sign-in. The Twitter service is not rebuilt here; only the fields
 * SocialLoginData reads are kept.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public long id;
    public String name;
    public String email;
    public String profileImageUrl;
    public String profileBannerUrl;
}
