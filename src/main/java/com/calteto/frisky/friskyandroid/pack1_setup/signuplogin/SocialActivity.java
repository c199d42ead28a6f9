/*
 * Runs the Google, Facebook and Twitter sign-in flows, each of which ends in onSocialSignIn with a
 * filled SocialLoginData. Setup happens in two steps around setContentView:
 * setupSocialBeforeOnCreate creates the Facebook callback manager and the Google and Twitter
 * clients, and initializeSocial then wires the buttons that use them. Every button first passes
 * isReadyForSocialSignIn, so no flow starts offline. Google and Facebook report back through
 * onActivityResult, which also forwards Twitter's result to its client, while Twitter's success
 * and failure arrive in authorize's callbacks. onSocialSignIn stores and posts the data, and
 * handleSocialLoginRes either calls afterSuccessFulLoginGoToDashBoard or shows an error.
 */
package com.calteto.frisky.friskyandroid.pack1_setup.signuplogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.LoginResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.SocialLoginData;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SocialLoginRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.popup_menu.PopupOfflineActivity;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Google, Facebook and Twitter sign-in for the login screen. Each provider fills a
 * SocialLoginData, which is stored and sent to the server; the server's login answer then goes
 * the same way as an email login.
 */
public class SocialActivity extends BaseLoginSignUpActivity {
    private static final String TAG = "SocialActivity";
    /**
     * Matched in onActivityResult to route the Google result; it has to differ from every other
     * request code that reaches this activity, or two handlers would run for one result.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;

    /**
     * All three clients stay null until setupSocialBeforeOnCreate runs, which is why
     * onActivityResult null-checks the Facebook and Twitter ones.
     */
    private CallbackManager facebookCallbackManager;
    private GoogleSignInClient googleSignInClient;
    private TwitterAuthClient twitterAuthClient;

    /**
     * Runs after FacebookSdk.sdkInitialize and before setContentView.
     */
    public void setupSocialBeforeOnCreate() {
        // The manager must exist before the callback is registered, since it is the object that
        // onActivityResult later feeds the Facebook result into.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login yields only an access token; the name and email come from the
                // Graph request made next.
                requestFacebookProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancelling is only logged, so the user sees no error.
                Logger.log(TAG, "Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.log(TAG, "Facebook login failed " + error.getMessage());
                showErrorTV("Facebook login failed, please try again");
            }
        });

        // requestEmail makes the signed-in account carry the email address.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Only its sign-in intent is used, so the client needs no tie to this activity's lifecycle.
        googleSignInClient = GoogleSignIn.getClient(getApplicationContext(), googleSignInOptions);

        twitterAuthClient = new TwitterAuthClient();
    }

    /**
     * Runs after setContentView: the social buttons live in the login layout.
     */
    public void initializeSocial() {
        View googleLoginBtn = findViewById(R.id.google_login_btn);
        googleLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen account comes back through onActivityResult under
                // GOOGLE_SIGN_IN_REQUEST_CODE.
                if (isReadyForSocialSignIn())
                    startActivityForResult(googleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN_REQUEST_CODE);
            }
        });

        View facebookLoginBtn = findViewById(R.id.facebook_login_btn);
        facebookLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isReadyForSocialSignIn()) {
                    try {
                        // Asks for the email permission so that the later Graph request for the
                        // email field can return it.
                        LoginManager.getInstance().logInWithReadPermissions(SocialActivity.this,
                                Arrays.asList("public_profile", "email"));
                    } catch (FacebookException e) {
                        // thrown when the Facebook login screen cannot be started
                        Logger.log(TAG, "Facebook login not started " + e.getMessage());
                        showErrorTV("Facebook login failed, please try again");
                    }
                }
            }
        });

        View twitterLoginBtn = findViewById(R.id.twitter_login_btn);
        twitterLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isReadyForSocialSignIn())
                    startTwitterLogin();
            }
        });
    }

    /**
     * Hides the keyboard in every case. When online, it clears the old error and allows the flow;
     * otherwise it shows the network error and returns false, so no provider is contacted.
     */
    private boolean isReadyForSocialSignIn() {
        hideKeyBoard();
        if (Utilities.isNetworkConnected(SocialActivity.this)) {
            hideErrorTV();
            return true;
        }
        showErrorTVForNetworkError();
        return false;
    }

    private void requestFacebookProfile(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph call failed; its error is logged only when the
                // response carries one, and the user gets a generic message either way.
                if (object != null) {
                    SocialLoginData socialLoginData = new SocialLoginData();
                    socialLoginData.setUpFacebookSocialLoginData(object);
                    onSocialSignIn(UserSessionManager.LoginTypeFacebook, socialLoginData);
                } else {
                    if (response != null && response.getError() != null)
                        Logger.log(TAG, "Facebook profile request failed " + response.getError().getErrorMessage());
                    showErrorTV("Facebook login failed, please try again");
                }
            }
        });
        Bundle parameters = new Bundle();
        // Limits the me answer to the id, name and email.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        // Returns at once; onCompleted runs when the answer arrives.
        request.executeAsync();
    }

    private void startTwitterLogin() {
        twitterAuthClient.authorize(SocialActivity.this, new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {
                // Kept final so the nested user callback can hand the session to
                // setUpTwitterSocialLoginData together with the profile.
                final TwitterSession session = result.data;
                // Authorization gives only a session, so the user profile is fetched in a second
                // call before the data is complete.
                twitterAuthClient.requestUser(session, new Callback<User>() {

                    @Override
                    public void success(Result<User> userResult) {
                        SocialLoginData socialLoginData = new SocialLoginData();
                        socialLoginData.setUpTwitterSocialLoginData(userResult.data, session);
                        onSocialSignIn(UserSessionManager.LoginTypeTwitter, socialLoginData);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Logger.log(TAG, "Twitter user request failed " + exception.getMessage());
                        // Twitter's own exception text is shown to the user as it is.
                        showErrorTV(exception.getMessage());
                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.log(TAG, "Twitter login failed " + exception.getMessage());
                showErrorTV(exception.getMessage());
            }
        });
    }

    private void handleGoogleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult throws ApiException when the sign-in failed or was cancelled, so reaching
            // the next line means an account is present.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            SocialLoginData socialLoginData = new SocialLoginData();
            socialLoginData.setUpGoogleSocialLoginData(account);
            onSocialSignIn(UserSessionManager.LoginTypeGoogle, socialLoginData);
        } catch (ApiException e) {
            Logger.log(TAG, "Google sign in failed, status " + e.getStatusCode());
            // A user who cancels the picker is logged but sees no error; every other status shows
            // the message.
            if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED)
                showErrorTV("Google sign in failed, please try again");
        }
    }

    /**
     * Stores the provider's data and logs in with it on the server; loginType is one of
     * UserSessionManager.LoginTypeFacebook, LoginTypeGoogle or LoginTypeTwitter.
     */
    public void onSocialSignIn(final int loginType, SocialLoginData socialLoginData) {
        // Saved before the server answers, so the data stays stored even when the server login
        // then fails.
        UserSessionManager.getInstance().saveSocialLoginData(SocialActivity.this, socialLoginData);

        // true shows a progress dialog while the server login runs.
        new NetworkingHelper(new SocialLoginRequest(SocialActivity.this, socialLoginData, "", true)) {

            @Override
            public void serverResponseFromApi(ApiResponse response) {
                // loginType is final so this callback can pass it on to choose the session type
                // after login.
                handleSocialLoginRes(loginType, response);
            }
        };
    }

    private void handleSocialLoginRes(int loginType, ApiResponse response) {
        // A null response does nothing, and a body that cannot be parsed or holds no data shows
        // nothing either. For example, data.success false with data.msg set shows that message. A
        // transport failure shows errorMessageToDisplay, which ApiResponse's error constructors
        // fill with a default text when none was given.
        if (response != null) {
            if (response.isSucess) {
                LoginResponse loginResponse = MyJsonParser.parseClass(response.jsonResponse, LoginResponse.class);
                if (loginResponse != null && loginResponse.data != null) {
                    if (loginResponse.data.success)
                        afterSuccessFulLoginGoToDashBoard(loginType, loginResponse);
                    else
                        showErrorTV(loginResponse.data.msg);
                }
            } else {
                showErrorTV(response.errorMessageToDisplay);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the Facebook manager, which acts only on Facebook's own
        // request codes.
        if (facebookCallbackManager != null)
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Only results under PopupOfflineActivity.TWITTER_LOGIN_REQUEST_CODE reach the Twitter
        // client, so Google and other results never go to it.
        if (twitterAuthClient != null && requestCode == PopupOfflineActivity.TWITTER_LOGIN_REQUEST_CODE)
            twitterAuthClient.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked here; a cancelled or failed Google sign-in surfaces as the
        // ApiException that handleGoogleSignInResult catches.
        if (requestCode == GOOGLE_SIGN_IN_REQUEST_CODE)
            handleGoogleSignInResult(data);
    }
}
