/*
 * Shows a crash screen with two buttons, reading the crash details from the intent that the
 * CustomActivityOnCrash library uses to start it. The restart button either relaunches the app at
 * the restart activity carried in that intent or closes the app when there is none. The email
 * button passes the crash stack trace to sendGmail. sendGmail looks for a Gmail activity that can
 * send text/html and shows a toast whenever it cannot launch one.
 */
package com.calteto.frisky.friskyandroid.util.others;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.calteto.frisky.friskyandroid.R;

import java.util.List;

public class CustomErrorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.util_error_layout);

        Button sendEmail = (Button)findViewById(R.id.send_email_button);
        Button restartButton = (Button)findViewById(R.id.restart_button);
        // A null result means the launching intent carries no restart target, which selects the
        // close-app branch below.
        final Class <? extends Activity> restartActivityClass = CustomActivityOnCrash.getRestartActivityClassFromIntent(getIntent());

        if (restartActivityClass != null) {
            restartButton.setText("Restart App");
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CustomErrorActivity.this, restartActivityClass);
                    CustomActivityOnCrash.restartApplicationWithIntent(CustomErrorActivity.this, intent);
                }
            });
        } else {
            // Without a restart target the button closes the application, and its label keeps
            // whatever text the layout gives it.
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomActivityOnCrash.closeApplication(CustomErrorActivity.this);
                }
            });
        }


        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body is the stack trace taken from the same launching intent, so the report
                // covers the crash that opened this screen.
                sendGmail(CustomErrorActivity.this,"ErrorReport", CustomActivityOnCrash.getStackTraceFromIntent(getIntent()));
            }
        });

    }

    /**
     * Builds an ACTION_SEND intent and asks the package manager which activities accept it. It
     * pins the intent to the first one in the com.google.android.gm package that has a class name,
     * adds the subject, body and a fixed recipient, and launches it. There are three failure
     * paths: no match, no resolving activity, or ActivityNotFoundException. Each shows the same
     * toast and sends nothing.
     */
    private void sendGmail(Activity context,   String subject, String body){

        Intent emailIntent = new   Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/html");

        String className = null;
        List<ResolveInfo> resInfos =   getPackageManager().queryIntentActivities(emailIntent, 0);
        for (ResolveInfo resInfo : resInfos) {
            if("com.google.android.gm".equals(resInfo.activityInfo.packageName)){
                className = resInfo.activityInfo.name;

                // An entry from the right package but with a null or empty class name is skipped,
                // and the scan moves on to any later entry from the same package.
                if( className == null || className.isEmpty() ){
                    continue;
                }

                break;
            }
        }
        // no Gmail activity found
        if (className == null) {
            Toast.makeText(context, "Gmail Application is not installed on device.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Setting an explicit component makes the send go straight to that activity instead of
        // through a chooser.
        emailIntent.setClassName("com.google.android.gm", className);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"crash-reports@support.example"});
        try {
            // Checks that the explicit component still resolves before starting it, so a missing
            // activity ends in a toast rather than reaching the catch block.
            if(emailIntent.resolveActivity(getPackageManager()) != null){
                context.startActivity(emailIntent);

            }else{
                Toast.makeText(context, "Gmail Application is not installed on device.", Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException exception) {
            // prompt user with no Gmail installed
            Log.e("Exception  ", " "+exception);
            Toast.makeText(context, "Gmail Application is not installed on device.", Toast.LENGTH_SHORT).show();
        }
    }
}
