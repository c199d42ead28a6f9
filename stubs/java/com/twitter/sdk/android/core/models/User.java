/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.User: the Twitter account the
 * app reads after sign-in. The Twitter service is not rebuilt here; only the fields
 * SocialLoginData reads are kept.
 */
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String name;
    public final String email;
    public final String profileImageUrl;
    public final String profileBannerUrl;

    public User(long id, String name, String email, String profileImageUrl, String profileBannerUrl) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
        this.profileBannerUrl = profileBannerUrl;
    }
}
