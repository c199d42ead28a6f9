/*
 * Reset-password screen: it takes an email address, checks it with the strict email rule and sends
 * a ResetPasswordRequest. The base class turns the reply into a toast or an error message.
 */
package com.calteto.frisky.friskyandroid.pack1_setup.signuplogin;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.ResetPasswordRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.util.fonts.CustomButton;

public class ResetPasswordActivity extends BaseLoginSignUpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack1_resetpassword_layout);
        // The keyboard listener set here only fires later, so it can be registered before
        // initialzeViews binds the views it uses.
        handleKeyBoardAppearance();
        initialzeViews();
    }

    private void initialzeViews() {
        initializeEditTextsAndErrorTV();
        ImageButton backButton = (ImageButton) findViewById(R.id.back_clickable);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The layout's action button is sign_up_btn; on this screen it triggers the reset request.
        CustomButton signUpBtn = (CustomButton) findViewById(R.id.sign_up_btn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String enteredEmail = emailEditText.getText().toString();
                if (checkValidationsOnResetPasswordScreen(

                        enteredEmail)) {
                    hitResetPasswordApi(enteredEmail);
                }
            }
        });

    }

    /**
     * The reply is handled as RESET_PASS_ACTIVITY, which shows a toast on success and the server's
     * message otherwise.
     */
    private void hitResetPasswordApi(String emailId) {
        // hit api here
        new NetworkingHelper(new ResetPasswordRequest(ResetPasswordActivity.this, emailId)) {

            @Override
            public void serverResponseFromApi(ApiResponse response) {
                handleApiResponse(RESET_PASS_ACTIVITY, response);

            }
        };
    }
}
