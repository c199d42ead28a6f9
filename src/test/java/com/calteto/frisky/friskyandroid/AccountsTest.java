/*
 * Runs the account screens under Robolectric against the server the tests talk to. Each test
 * builds activities, fills their fields through submit and clicks their buttons. It then uses
 * waitFor to hold until the answer shows up as an error text, a toast, a finishing activity or a
 * stored row. Results are read back from the app's own storage: the user and social login tables
 * through DatabaseHelper, the token through UserSessionManager and preferences through
 * MyPrefManager. The intents each activity started are checked too, and nextStarted consumes them
 * in order. facebookLogIn gives LoginActivity a prepared SocialLoginData without going through the
 * Facebook SDK, and the social, token refresh and logout tests all build on it.
 */
package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.app.PlaybackTest;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.SocialLoginData;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.BaseLoginSignUpActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.LoginActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.ResetPasswordActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.SignUpActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.SocialActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyForegroundService;
import com.calteto.frisky.friskyandroid.pack2_dash.models.AudioStreamingState;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.models.UserDetails;
import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.RecentlyPlayedItem;
import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.RecentlyPlayedItemsManager;
import com.calteto.frisky.friskyandroid.util.others.DatabaseHelper;
import com.calteto.frisky.friskyandroid.util.others.MyPrefManager;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Accounts: login, sign-up, reset password, social login, token refresh, logout, back and keyboard. */
public class AccountsTest extends ServerTest {
    /**
     * The application Robolectric created for this test, so rows, preferences and tokens the
     * activities store through it can be read back here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Null means no error is on screen: the label's text is returned only while it is VISIBLE, so
     * text left over from an earlier showErrorTV does not count once the label is hidden.
     */
    private static String error(Activity a) {
        TextView tv = a.findViewById(R.id.error_tv);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    /**
     * A null password leaves the password field untouched, which is how the reset-password steps
     * call it; button is the id of the view that gets the click.
     */
    private static void submit(BaseLoginSignUpActivity a, int button, String email, String password) {
        a.emailEditText.setText(email);
        if (password != null) {
            a.passwordEditText.setText(password);
        }
        a.findViewById(button).performClick();
    }

    /**
     * Reads every stored user row and returns the first, or null when the table is empty; null is
     * how the tests tell that no login was saved.
     */
    private UserDetails user() throws Exception {
        List<UserDetails> rows = new DatabaseHelper(app).getUserDetailsDao().queryForAll();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Each getNextStartedActivity call removes an intent from the activity's queue, so intents
     * before the match are discarded and later calls cannot see them. If the queue runs out
     * without a match, AssertionError names the missing class.
     */
    private static Intent nextStarted(Activity a, Class<?> cls) {
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    private String token() {
        return UserSessionManager.getInstance().getToken(app);
    }

    /** Hands LoginActivity a Facebook sign-in result built from the profile JSON Facebook sends. */
    private void facebookLogIn(String id) throws Exception {
        // Closing the controller when the block ends tears the LoginActivity down, so each call
        // leaves no screen behind.
        try (ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup()) {
            SocialLoginData data = new SocialLoginData();
            data.setUpFacebookSocialLoginData(new JSONObject().put("id", id).put("name", "Fay " + id)
                    .put("email", id + "@example.com"));
            c.get().onSocialSignIn(UserSessionManager.LoginTypeFacebook, data);
            waitFor("social login", () -> c.get().isFinishing());
            // Dashboard has to be the first intent started after the login, because the queue is
            // read once here rather than searched.
            assertEquals(Dashboard.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void loginStoresSessionAndOpensDashboardWithSubscriptionScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, R.id.log_in_btn, "dj@example.com", "secret1");
        // The activity finishes only after the server's answer was handled, so once it is
        // finishing the stored row can be read.
        waitFor("login", login::isFinishing);
        UserDetails u = user();
        assertEquals(10, u.loginType);
        assertEquals("dj@example.com", u.emailId);
        assertEquals("secret1", u.password);
        // Only the issued token's length, 32 characters, is checked, because its content comes
        // from the server.
        assertEquals(32, u.token.length());
        assertFalse(u.isSubscriber);
        Intent dash = shadowOf(login).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), dash.getComponent().getClassName());
        // This extra is asserted for a user whose isSubscriber is false, as checked above.
        assertEquals("YES", dash.getStringExtra("SHOW_SUBSCRIPTION_SCREEN"));
    }

    @Test
    public void loginErrorsShowInErrorText() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // "abcd" has 4 characters, one under the 5 the message asks for, so it is rejected on the
        // device: no progress dialog appears and nothing is sent.
        submit(login, R.id.log_in_btn, "dj@example.com", "abcd");
        assertEquals("Password too short - must be at least 5 characters", error(login));
        assertTrue("nothing sent", ShadowDialog.getShownDialogs().isEmpty());

        // "wrong-password" passes the length check, so the request goes out with a progress dialog
        // and the server's refusal comes back as the error text.
        submit(login, R.id.log_in_btn, "dj@example.com", "wrong-password");
        assertEquals("progress shown while sending", 1, ShadowDialog.getShownDialogs().size());
        waitFor("login answer", () -> "Invalid username or password".equals(error(login)));
        assertFalse(login.isFinishing());
        // A refused login stores no user row, so user() finds an empty table.
        assertNull(user());
    }

    @Test
    public void signUpCreatesAccountAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.not_reg_yet_tv).performClick();
        // Robolectric only records the intent, so the sign-up screen is built from the intent the
        // link started.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, nextStarted(login, SignUpActivity.class)).setup().get();
        submit(signUp, R.id.sign_up_btn, "new.listener@example.com", "fresh1");
        waitFor("sign-up and login", signUp::isFinishing);
        assertEquals("new.listener@example.com", user().emailId);
        assertTrue(UserSessionManager.getInstance().isUserAlreadyLoggedIn(app));
        nextStarted(signUp, Dashboard.class);

        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        submit(again, R.id.sign_up_btn, "dj@example.com", "another1");
        waitFor("taken email", () -> "Username already taken".equals(error(again)));
    }

    @Test
    public void resetPasswordSendsMailOrShowsError() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pass_tv).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                nextStarted(login, ResetPasswordActivity.class)).setup().get();
        // A malformed address is rejected on the device: an error text appears and, as the next
        // check shows, no dialog is opened.
        submit(reset, R.id.sign_up_btn, "dj@example", null);
        assertEquals("Please enter valid email id", error(reset));
        assertTrue("nothing sent", ShadowDialog.getShownDialogs().isEmpty());

        // A well-formed but unknown address reaches the server, shown by the progress dialog, and
        // its answer comes back as an error text.
        submit(reset, R.id.sign_up_btn, "nobody@example.com", null);
        assertEquals("progress shown while sending", 1, ShadowDialog.getShownDialogs().size());
        waitFor("unknown email", () -> "No account found with this email".equals(error(reset)));

        submit(reset, R.id.sign_up_btn, "listener@example.com", null);
        // Success is reported as a toast, not in the error label.
        waitFor("mail sent", () -> "Email sent to your emailid!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void socialLoginSavesProviderDataAndLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.twitter_login_btn).performClick();
        // Twitter only shows an error and starts nothing.
        assertEquals("Twitter sign-in is not available", error(login));
        login.findViewById(R.id.google_login_btn).performClick();
        // Google sign-in is started for a result with the activity's request code.
        assertEquals(SocialActivity.GOOGLE_SIGN_IN_REQUEST_CODE, shadowOf(login).getNextStartedActivityForResult().requestCode);
        login.findViewById(R.id.facebook_login_btn).performClick();
        // The Facebook button opens the SDK's activity. That flow is not completed here:
        // facebookLogIn supplies its result instead.
        assertEquals("com.facebook.FacebookActivity", shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        facebookLogIn("fb-social");
        UserDetails u = user();
        assertEquals(UserSessionManager.LoginTypeFacebook, u.loginType);
        assertEquals(32, u.token.length());
        // getSocailLoginDao is the helper's method name as spelled; the first row holds the
        // provider and the JSON id passed to facebookLogIn.
        List<SocialLoginData> social = new DatabaseHelper(app).getSocailLoginDao().queryForAll();
        assertEquals("Facebook", social.get(0).provider);
        assertEquals("fb-social", social.get(0).identifier);
        assertEquals("Fay fb-social", UserSessionManager.getInstance().getDisplayName(app));
    }

    /** Dashboard.onResume refreshes the token with the stored login; the server hands out a new one. */
    private void assertDashboardRefreshesToken(int loginType) throws Exception {
        // Read before the Dashboard is built, because its onResume already starts the refresh.
        String before = token();
        Robolectric.buildActivity(Dashboard.class).setup();
        // Holds until the stored token differs from the one before, so a server answer with the
        // same token would keep this waiting.
        waitFor("new token", () -> !before.equals(token()));
        // The refreshed login keeps the login type it was made with.
        assertEquals(loginType, user().loginType);
    }

    @Test
    public void tokenRefreshForEmailLogin() throws Exception {
        // An email login first, so the refresh uses a stored email and password rather than
        // provider data.
        logIn("listener@example.com", "secret2");
        assertDashboardRefreshesToken(UserSessionManager.LoginTypeEMAIL);
    }

    @Test
    public void tokenRefreshForSocialLogin() throws Exception {
        facebookLogIn("fb-refresh");
        assertDashboardRefreshesToken(UserSessionManager.LoginTypeFacebook);
    }

    @Test
    @Config(shadows = PlaybackTest.DeviceAudioTrack.class) // the stream plays at its rate instead of ending at once
    public void logoutClearsSessionStopsPlaybackAndOpensLogin() throws Exception {
        facebookLogIn("fb-logout");
        // Six preference keys, 16 to 21, get the values "v16" to "v21" so the logout can be shown
        // to clear each one.
        for (int key = 16; key <= 21; key++) {
            MyPrefManager.getInstance().saveData(app, key, "v" + key);
        }
        Dashboard dash = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The stations list has to be loaded before its first entry's stream URL can be read.
        waitFor("stations", () -> dash.radioStations != null);
        FriskyMusicItem channel = new FriskyMusicItem("frisky");
        channel.episodeStreamUrl = dash.radioStations.get(0).getRadioUrl();
        // A recently played row, so the logout's clearing of that table can be seen.
        RecentlyPlayedItemsManager.getInstance().addNewItemToRecentlyPlayedDatabase(app, new RecentlyPlayedItem(channel));
        FriskyApplication application = (FriskyApplication) app;
        application.friskyMusicPlayer.handleUserEventForEpisodeId(channel);
        // Holds until the player has moved the channel out of STOPPED, so the logout has playback
        // to stop.
        waitFor("playback", () -> channel.episodeStreamingState != AudioStreamingState.STOPPED);

        dash.findViewById(R.id.hamburger_menu).performClick();
        dash.findViewById(R.id.logout_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the logout posted to the main thread before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AudioStreamingState.STOPPED, channel.episodeStreamingState);
        assertNull(application.nowPlayingSongDetails);
        assertEquals(FriskyForegroundService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals(0, db.getUserDetailsDao().countOf());
        assertEquals(0, db.getSocailLoginDao().countOf());
        assertEquals("frisky.db deleted", 0, db.getRecentlyPlayedItemsDao().countOf());
        for (int key = 16; key <= 21; key++) {
            assertNull(MyPrefManager.getInstance().getData(app, key));
        }
        Intent login = nextStarted(dash, LoginActivity.class);
        // The LoginActivity intent must carry FLAG_ACTIVITY_CLEAR_TOP, and the dashboard itself
        // finishes.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(dash.isFinishing());
    }

    @Test
    public void backButtonsAndKeyboardOnAccountScreens() {
        // The same keyboard and back checks run on all three account screens, which share
        // BaseLoginSignUpActivity.
        for (Class<? extends BaseLoginSignUpActivity> screen : List.of(LoginActivity.class, SignUpActivity.class, ResetPasswordActivity.class)) {
            BaseLoginSignUpActivity a = Robolectric.buildActivity(screen).setup().get();
            View spacer = a.findViewById(R.id.keyboard_view);
            View root = a.getWindow().getDecorView();
            assertEquals(View.GONE, spacer.getVisibility());
            // the keyboard covers the lower part of the window: the visible frame is shorter than the window
            root.layout(0, 0, root.getWidth(), root.getHeight() + 600);
            // Dispatching global layout runs the activity's layout listeners against the new size;
            // Robolectric does not do it on its own.
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(View.VISIBLE, spacer.getVisibility());
            // Taking the 600 pixels off again brings the window back to its size, and the spacer
            // goes back to GONE.
            root.layout(0, 0, root.getWidth(), root.getHeight() - 600);
            root.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(View.GONE, spacer.getVisibility());

            a.emailEditText.requestFocus();
            // Focus and a shown soft keyboard are set up so the tap below can be seen hiding them.
            shadowOf(a).setCurrentFocus(a.emailEditText);
            InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(a.emailEditText, 0);
            a.showErrorTV("Please enter valid email id");
            // A tap on the parent layout both hides the error label and closes the keyboard.
            a.findViewById(R.id.parent_linearlayout).performClick();
            assertNull(error(a));
            assertFalse(shadowOf(imm).isSoftInputVisible());

            a.findViewById(R.id.back_clickable).performClick();
            assertTrue(a.isFinishing());
        }
    }
}
