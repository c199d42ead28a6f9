/*
 * Login screen for email or username sign-in, built on the social-login base. It wires links to
 * the sign-up and reset-password screens, plus a back button. Its login button checks the input
 * and then sends a LoginRequest, whose reply is handled by the shared base logic.
 */
package com.calteto.frisky.friskyandroid.pack1_setup.signuplogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.LoginRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.util.fonts.CustomButton;

public class LoginActivity extends SocialActivity {

    /**
     * The Facebook SDK is initialized and setupSocialBeforeOnCreate runs before setContentView.
     * initializeSocial and the view setup run after it, since the view setup looks up views in the
     * inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setupSocialBeforeOnCreate();
        setContentView(R.layout.pack1_login_layout);
        initializeSocial();
        initializeViews();
        handleKeyBoardAppearance();
    }

    private void initializeViews() {
        initializeEditTextsAndErrorTV();

        TextView notRegisteredTV = (TextView) findViewById(R.id.not_reg_yet_tv);
        notRegisteredTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent signUpActivity = new Intent(LoginActivity.this,
                        SignUpActivity.class);
                // Passes the result-mode marker on to sign-up; the base class only tests whether
                // the extra is present, not its value.
                if (getIntent().hasExtra("START_LOGIN_ACT_FOR_RESULT"))
                    signUpActivity.putExtra("START_LOGIN_ACT_FOR_RESULT", 1);
                startActivity(signUpActivity);
            }
        });

        TextView forgotPassTv = (TextView) findViewById(R.id.forgot_pass_tv);
        forgotPassTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent resetPassIntent = new Intent(LoginActivity.this,
                        ResetPasswordActivity.class);
                startActivity(resetPassIntent);
            }
        });

        ImageButton backButton = (ImageButton) findViewById(R.id.back_clickable);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomButton logInBtn = (CustomButton) findViewById(R.id.log_in_btn);
        logInBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String enteredEmail = emailEditText.getText().toString();
                final String enteredPassword = passwordEditText.getText().toString();
                // A failed check shows its own error and sends nothing. Otherwise the request goes
                // out with the untrimmed strings.
                if (checkValidationsOnSignUpBtnClick(enteredEmail, enteredPassword, LOGIN_ACTIVITY)) {
                    hitLoginApi(enteredEmail, enteredPassword);
                }
            }
        });
    }

    /**
     * Creating the anonymous NetworkingHelper sends the request at once, and its reply goes to
     * handleApiResponse as LOGIN_ACTIVITY.
     */
    private void hitLoginApi(String userName, String password) {
        // hit api here
        new NetworkingHelper(new LoginRequest(LoginActivity.this, userName, password, true)) {

            @Override
            public void serverResponseFromApi(ApiResponse response) {
                handleApiResponse(LOGIN_ACTIVITY, response);
            }
        };
    }
}
