/*
 * Shows an activity laid out as a dialog about a bad radio channel; its OK button closes it and
 * reports RESULT_OK to the activity that launched it.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;

public class BadradioChennelDialog extends AppCompatActivity {
    private RelativeLayout dialogBody;
    private TextView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bad_radio_channel);

        try{
            dialogBody = (RelativeLayout) this.findViewById(R.id.dialog_body_bad_face);
            // The listener does nothing, but giving the body a click listener makes it clickable,
            // so taps on it are handled there.
            dialogBody.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            okButton = (TextView) this.findViewById(R.id.ok_bad_face);
            okButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before finish so the caller receives RESULT_OK in its
                    // activity-result callback.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }catch(Exception | Error e) {
            e.printStackTrace();
        }
    }
}
