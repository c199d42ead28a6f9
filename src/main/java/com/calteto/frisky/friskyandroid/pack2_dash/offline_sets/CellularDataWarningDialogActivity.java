/*
 * Shows a warning layout and reports the user's choice back to the activity that started it
 * through the result code. Choosing to download anyway returns RESULT_OK. Choosing not to, or
 * tapping outside the dialog body, returns RESULT_CANCELED. Each choice finishes the activity.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;

public class CellularDataWarningDialogActivity extends AppCompatActivity {
    private RelativeLayout parentRl;
    private RelativeLayout dialogBody;
    private TextView downloadAnywayTV;
    private TextView dontDownloadTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_cellulardata_warning_layout);
            //findViews.
            dialogBody = findViewById(R.id.dialog_body);
            //Do nothing because dialog body always will be clickable.
            dialogBody.setOnClickListener(new View.OnClickListener() {
                // The empty listener makes the body clickable, so taps inside it are consumed here
                // instead of reaching the parent layout and cancelling.
                @Override
                public void onClick(View v) {

                }
            });

            parentRl = findViewById(R.id.dialog_parent_rl);
            // A tap that reaches the parent layout, outside the body, counts as declining.
            parentRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    CellularDataWarningDialogActivity.this.finish();
                }
            });

            //find action tvs.
            downloadAnywayTV = findViewById(R.id.download_anyway_tv);
            dontDownloadTV = findViewById(R.id.dont_download_tv);

            downloadAnywayTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    CellularDataWarningDialogActivity.this.finish();
                }
            });

            dontDownloadTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    CellularDataWarningDialogActivity.this.finish();
                }
            });

        } catch (Exception | Error e) {
            // If a view ID is missing from the layout, the error is printed and the activity stays
            // open without the listeners that would have been set after that point.
            e.printStackTrace();
        }

    }
}
