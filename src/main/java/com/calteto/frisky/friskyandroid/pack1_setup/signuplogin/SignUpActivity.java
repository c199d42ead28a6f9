/*
 * Builds the sign-up screen, checks the typed email and password when the button is pressed, and
 * only then sends them with a SignUpRequest. The server's answer is passed with the
 * SIGN_UP_ACTIVITY tag to the base class's handleApiResponse.
 */
package com.calteto.frisky.friskyandroid.pack1_setup.signuplogin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SignUpRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.util.fonts.CustomButton;

/**
 * Email sign-up. A successful sign-up logs in with the same email and password
 * (BaseLoginSignUpActivity.handleSignUpRes), which either returns to the caller that asked for a
 * result ("START_LOGIN_ACT_FOR_RESULT") or opens the dashboard.
 */
public class SignUpActivity extends BaseLoginSignUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeViews, because findViewById finds nothing until
        // the layout is inflated.
        setContentView(R.layout.pack1_signup_layout);
        initializeViews();
        handleKeyBoardAppearance();
    }

    private void initializeViews() {
        initializeEditTextsAndErrorTV();

        ImageButton backButton = (ImageButton) findViewById(R.id.back_clickable);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CustomButton signUpBtn = (CustomButton) findViewById(R.id.sign_up_btn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The values are read at click time, so the check sees what the user last typed.
                final String enteredEmail = emailEditText.getText().toString();
                final String enteredPassword = passwordEditText.getText().toString();
                // A false result stops here, and no request is sent.
                if (checkValidationsOnSignUpBtnClick(enteredEmail, enteredPassword, SIGN_UP_ACTIVITY)) {
                    hitSignUpApi(enteredEmail, enteredPassword);
                }
            }
        });
    }

    private void hitSignUpApi(String email, String password) {
        // Only the constructor is called, so creating the helper is what starts the call; the
        // anonymous subclass receives the outcome in serverResponseFromApi.
        new NetworkingHelper(new SignUpRequest(SignUpActivity.this, email, password, true)) {

            @Override
            public void serverResponseFromApi(ApiResponse response) {
                handleApiResponse(SIGN_UP_ACTIVITY, response);
            }
        };
    }
}
