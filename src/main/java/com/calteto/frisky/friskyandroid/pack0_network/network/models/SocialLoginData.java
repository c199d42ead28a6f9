/*
 * ORMLite table row holding one social sign-in profile, with provider, identifier, name, email,
 * photo and token columns. Three setup methods fill it, one for each provider's account object.
 * Each sets provider first, so provider is set even when reading the other fields fails.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.models;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;

@DatabaseTable(tableName = "socail_login_data_table")
public class SocialLoginData {
    /**
     * Primary key of the table; none of the setup methods assign it.
     */
    @DatabaseField(columnName = "socailid", id = true)
    private int socailId;

    @DatabaseField(columnName = "provider")
    public String provider;

    @DatabaseField(columnName = "access_token")
    private String access_token;

    @DatabaseField(columnName = "access_token_secret")
    public String access_token_secret;

    @DatabaseField(columnName = "identifier")
    public String identifier;

    @DatabaseField(columnName = "photo_url")
    public String photoUrl;

    @DatabaseField(columnName = "displayName")
    public String displayName;

    @DatabaseField(columnName = "email")
    public String email;

    @DatabaseField(columnName = "app")
    String app = "YOUR_APP_ID";

    private static final String PROVDER_GOOGLE = "Google";
    private static final String PROVDER_FACEBOOK = "Facebook";
    private static final String PROVDER_TWITTER = "Twitter";

    /**
     * Reads straight from the signed-in account; access_token gets the account ID, the same value
     * as identifier, and photoUrl is left unchanged when the account has no photo.
     */
    public void setUpGoogleSocialLoginData(GoogleSignInAccount acct) {

        provider = PROVDER_GOOGLE;
        identifier = acct.getId();
        displayName = acct.getDisplayName();
        email = acct.getEmail();
        access_token = acct.getId();

        if (acct.getPhotoUrl() != null) {
            photoUrl = acct.getPhotoUrl().toString();
        }
    }

    /**
     * getString throws when a key is missing or null, so the fields after it keep their old
     * values; with no email key, identifier and displayName are set and email is not.
     */
    public void setUpFacebookSocialLoginData(JSONObject object)
    {
        provider = PROVDER_FACEBOOK;
        try {
            identifier = object.getString("id");
            displayName = object.getString("name");
            email = object.getString("email");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * access_token is first set to the auth token and then replaced by the user ID as decimal
     * text, so the token secret is the only auth token value kept.
     */
    public void setUpTwitterSocialLoginData(User user,TwitterSession session)
    {
        provider = PROVDER_TWITTER;
        String imageUrl = user.profileImageUrl;

        try
        {
            access_token = session.getAuthToken().token;
            access_token_secret = session.getAuthToken().secret;

            // Appending an empty string turns the numeric ID into its decimal text.
            identifier = session.getUserId()+"";
            // The photo URL is taken from the profile banner.
            photoUrl = user.profileBannerUrl;
            displayName = user.name;
            email = user.email;
            access_token = user.id+"";

        }
        catch (Exception e)
        {
            // A failure, such as a session with no auth token, skips every field after the line
            // that failed.
            e.printStackTrace();
        }
    }
}
