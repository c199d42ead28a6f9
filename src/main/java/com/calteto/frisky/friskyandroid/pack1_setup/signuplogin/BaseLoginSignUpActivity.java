/*
 * Shared base for the email login, sign-up and reset-password screens. It binds the common email,
 * password and error views, checks input before a request is sent, and turns each ApiResponse into
 * either an on-screen error or the next step. Subclasses call initializeEditTextsAndErrorTV during
 * onCreate, send their request through NetworkingHelper and pass the reply to handleApiResponse
 * with their screen code. A successful sign-up chains straight into a login request. A successful
 * login stores the session and then either returns a result to the caller or opens Dashboard as a
 * fresh task.
 */
package com.calteto.frisky.friskyandroid.pack1_setup.signuplogin;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyActivity;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.LoginResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.LoginRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.util.fonts.CustomEditText;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.zhy.android.percent.support.PercentLinearLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class BaseLoginSignUpActivity extends FriskyActivity {
    public CustomEditText emailEditText, passwordEditText;
    private TextView errorTextView;
    private ScrollView parentScrollView;
    /**
     * Screen codes that handleApiResponse switches on; they are separate from NetworkingHelper's
     * request codes.
     */
    public static final int LOGIN_ACTIVITY = 1, SIGN_UP_ACTIVITY = 2, RESET_PASS_ACTIVITY = 3;

    /**
     * Must run before onResume, because onResume and the focus listener call hideErrorTV, which
     * dereferences errorTextView. The email field must exist in the layout; the password field may
     * be absent, so its listener is attached only when it is found.
     */
    public void initializeEditTextsAndErrorTV() {
        emailEditText = (CustomEditText) findViewById(R.id.email_username_edittext);
        passwordEditText = (CustomEditText) findViewById(R.id.password);
        errorTextView = (TextView) findViewById(R.id.error_tv);
        parentScrollView = (ScrollView) findViewById(R.id.parent_scrollview);

        emailEditText.setOnFocusChangeListener(mOnFocusChangeListener);
        if (passwordEditText != null)
            passwordEditText.setOnFocusChangeListener(mOnFocusChangeListener);
    }

    /**
     * Any focus change on either field, whether gaining or losing focus, clears the error text.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            hideErrorTV();
        }
    };

    /**
     * Posting defers the scroll to a later pass of the UI thread's message queue instead of
     * running it inside the current callback. It always scrolls the parent 300 pixels down.
     */
    private final void focusOnView(final View view) {
        parentScrollView.post(new Runnable() {
            @Override
            public void run() {
                parentScrollView.smoothScrollBy(0, 300);
            }
        });
    }

    /**
     * Connectivity is checked again each time the screen comes back to the front, so an error
     * shown earlier is cleared once the network is back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utilities.isNetworkConnected(BaseLoginSignUpActivity.this))
            hideErrorTV();
        else
            showErrorTVForNetworkError();
    }

    /**
     * Checks run in order and stop at the first failure, each showing its own message: network
     * first, then a non-empty email or username, then a password of 5 to 40 characters. Trimming
     * only affects these checks; the caller keeps and sends its own strings. For example, " abcd "
     * trims to 4 characters and is rejected, while "abcde" passes.
     */
    public boolean checkValidationsOnSignUpBtnClick(String emailAddress, String password, int activityType) {
        if (emailAddress != null)
            emailAddress = emailAddress.trim();

        if (password != null)
            password = password.trim();

        hideKeyBoard();
        // check for network connectivity
        boolean isInputValid = false;
        if (Utilities.isNetworkConnected(BaseLoginSignUpActivity.this)) {
            if (checkIfValidEmailForLoginAndSignUp(emailAddress)) {
                if (password != null && password.length() > 4 && password.length() < 41) {
                    isInputValid = true;
                    hideErrorTV();
                } else
                    showErrorTV("Password too short - must be at least 5 characters");
            } else {
                // Login also accepts a username, hence the wider wording; the check above only
                // tests for a non-empty value.
                if (activityType == LOGIN_ACTIVITY)
                    showErrorTV("Please enter valid username / email id");
                else
                    showErrorTV("Please enter valid email id");
            }
        } else
            showErrorTVForNetworkError();

        return isInputValid;
    }

    /**
     * Unlike login and sign-up, this screen requires a well-formed address via
     * Utilities.isValidEmail, and the input is not trimmed first.
     */
    public boolean checkValidationsOnResetPasswordScreen(String emailAddress) {
        hideKeyBoard();
        // check for network connectivity
        boolean isInputValid = false;
        if (Utilities.isNetworkConnected(BaseLoginSignUpActivity.this)) {
            if (checkIfValidEmail(emailAddress)) {
                isInputValid = true;
                hideErrorTV();
            } else
                showErrorTV("Please enter valid email id");
        } else
            showErrorTVForNetworkError();

        return isInputValid;
    }

    private boolean checkIfValidEmail(String email) {
        if (email != null && email.length() > 0) {
            return Utilities.isValidEmail(email);
        }
        return false;
    }

    /**
     * Any non-empty string passes, so usernames are accepted for login and sign-up.
     */
    private boolean checkIfValidEmailForLoginAndSignUp(String email) {
        if (email != null && email.length() > 0) {
            return true;
        }
        return false;
    }


    /**
     * Both show methods do nothing when the layout has no error view.
     */
    public void showErrorTV(String msg) {
        if (errorTextView != null) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(msg);
        }
    }

    public void showErrorTVForNetworkError() {
        if (errorTextView != null) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText("Please check your network connection and try again");
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the error line's space in the layout, so the form does not
     * shift when an error appears or disappears.
     */
    public void hideErrorTV() {
        errorTextView.setVisibility(View.INVISIBLE);
    }


    /**
     * A null response is ignored. A failed one shows its errorMessageToDisplay, which is null when
     * the server returned an error body. A successful one goes to the handler for the given screen
     * code, and an unknown code does nothing.
     */
    public void handleApiResponse(int requestType, ApiResponse response) {
        if (response != null) {
            if (response.isSucess) {
                switch (requestType) {
                    case LOGIN_ACTIVITY:
                        handleLoginRes(response);
                        break;
                    case SIGN_UP_ACTIVITY:
                        handleSignUpRes(response);
                        break;
                    case RESET_PASS_ACTIVITY:
                        handleResetPassRes(response);
                        break;
                }
            } else {
                showErrorTV(response.errorMessageToDisplay);
            }
        }
    }

    /**
     * The reset reply is parsed with the LoginResponse model. If data.success is set a toast is
     * shown, otherwise the server's msg is shown; an unparseable reply or missing data shows
     * nothing.
     */
    private void handleResetPassRes(ApiResponse response) {
        LoginResponse resetPassword = MyJsonParser.parseClass(response.jsonResponse, LoginResponse.class);
        if (resetPassword != null) {
            if (resetPassword != null && resetPassword.data != null) {
                if (resetPassword.data.success)
                    Utilities.showToast(BaseLoginSignUpActivity.this, "Email sent to your emailid!");
                else
                    showErrorTV(resetPassword.data.msg);
            }
        }
    }

    private void handleLoginRes(ApiResponse response) {
        LoginResponse loginResponse = MyJsonParser.parseClass(response.jsonResponse, LoginResponse.class);
        if (loginResponse != null && loginResponse.data != null) {
            if (loginResponse.data.success)
                afterSuccessFulLoginGoToDashBoard(UserSessionManager.LoginTypeEMAIL, loginResponse);
            else
                showErrorTV(loginResponse.data.msg);
        }
    }

    /**
     * On success the user is logged in straight away with the same field contents. That reply goes
     * through handleApiResponse as LOGIN_ACTIVITY and ends in afterSuccessFulLoginGoToDashBoard.
     */
    private void handleSignUpRes(ApiResponse response) {
        LoginResponse signUpRes = MyJsonParser.parseClass(response.jsonResponse, LoginResponse.class);

        if (signUpRes != null && signUpRes.data != null) {
            if (signUpRes.data.success) {
                final String userName = emailEditText.getText().toString();
                final String password = passwordEditText.getText().toString();
                // hit login api here

                new NetworkingHelper(new LoginRequest(BaseLoginSignUpActivity.this, userName, password, true)) {

                    @Override
                    public void serverResponseFromApi(ApiResponse response) {
                        handleApiResponse(LOGIN_ACTIVITY, response);

                    }
                };
            } else {
                showErrorTV(signUpRes.data.msg);
            }
        }
    }

    /**
     * Saves the session first, then leaves the screen. Email logins also store the field contents
     * as credentials, so both edit texts must be bound; other login types skip that step.
     */
    public void afterSuccessFulLoginGoToDashBoard(int loginType, LoginResponse response) {
        UserSessionManager.getInstance().setLoginType(BaseLoginSignUpActivity.this, loginType);

        if (loginType == UserSessionManager.LoginTypeEMAIL) {
            final String userName = emailEditText.getText().toString();
            final String password = passwordEditText.getText().toString();
            // store username and password
            UserSessionManager.getInstance().saveEmailAndPassword(
                    BaseLoginSignUpActivity.this, userName, password);

        }

        // Any missing link in response.data.member counts as not subscribed.
        boolean isUserSubscribed = false;
        if (response != null && response.data != null && response.data.member != null
                && response.data.member.subscribed) {
            isUserSubscribed = true;
        }

        UserSessionManager.getInstance().updateUserDetails(BaseLoginSignUpActivity.this, response);
        // When the caller started this screen for a result, it only reports RESULT_OK and closes,
        // leaving navigation to the caller.
        if (getIntent().hasExtra("START_LOGIN_ACT_FOR_RESULT")) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent dashboardActivity = new Intent(BaseLoginSignUpActivity.this,
                    Dashboard.class);
            // CLEAR_TASK with NEW_TASK removes every earlier activity in the task, so Back from
            // Dashboard does not return to the login screens. Users who are not subscribed also
            // get the SHOW_SUBSCRIPTION_SCREEN extra.
            dashboardActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!isUserSubscribed)
                dashboardActivity.putExtra("SHOW_SUBSCRIPTION_SCREEN", "YES");
            startActivity(dashboardActivity);
            finish();
        }
    }

    /**
     * Uses the focused view's window token. With no focused view nothing happens, and any
     * exception is printed and ignored.
     */
    public void hideKeyBoard() {
        try {
            View view = BaseLoginSignUpActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide the soft keyboard from the window
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping the background clears the error and hides the keyboard. When the soft keyboard
     * opens, the keyboard_view spacer is shown and focusOnView scrolls parentScrollView, which
     * must already be bound; the spacer is hidden again when the keyboard closes. Each setup sits
     * in its own try block so a failure in the first does not skip the second.
     */
    public void handleKeyBoardAppearance() {
        try {
            PercentLinearLayout parentLinearlayout = (PercentLinearLayout) findViewById(R.id.parent_linearlayout);
            parentLinearlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideErrorTV();
                    hideKeyBoard();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            final View keybordDummyView = findViewById(R.id.keyboard_view);
            keybordDummyView.setVisibility(View.GONE);
            KeyboardVisibilityEvent.setEventListener(
                    this,
                    new KeyboardVisibilityEventListener() {
                        @Override
                        public void onVisibilityChanged(boolean isOpen) {
                            if (isOpen) {
                                keybordDummyView.setVisibility(View.VISIBLE);
                                focusOnView(emailEditText);
                            } else {
                                keybordDummyView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
