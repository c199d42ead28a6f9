/*
 * Full-screen activity that acts as a one-button dialog, chosen by an int extra in the launching
 * intent. The two message types share one layout, and setData fills in the image and two text
 * lines. The out-of-disk type uses its own layout and only wires clicks. A tap outside the dialog
 * body returns RESULT_CANCELED, and a tap on the button returns RESULT_OK, so the launcher can
 * tell the two apart.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;

/**
 * This activitt will be used for showing single button dialogs sichj as
 * "Downlod complite" dialog
 * "No Internet" dialog
 * "Out of space" dialog
 */

public class SingleBtnDialogActivity extends AppCompatActivity {


    /**
     * Intent extra key; its int value should be one of the three constants below.
     */
    public static final String KEY_TO_SHOW_DIALOG = "KEY_TO_SHOW_DIALOG";

    public static final int DOWNLOAD_COMPLITE_DIALOG = 1;
    public static final int NO_INTERNET_DIALOG = 2;
    public static final int OUT_OF_DISK_DIALOG = 3;

    /**
     * Used when the intent carries no extra, so a bare launch shows the download-complete dialog.
     */
    private int showDialogFor = DOWNLOAD_COMPLITE_DIALOG;   //by default


    private RelativeLayout parentRl;

    private RelativeLayout dialogBody;

    private ImageView topImage;

    private TextView line1Tv;
    private TextView line2Tv;


    private TextView gotchTv;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        try {

            //which dialog to show
            if (getIntent().hasExtra(KEY_TO_SHOW_DIALOG)) {
                showDialogFor = getIntent().getIntExtra(KEY_TO_SHOW_DIALOG, DOWNLOAD_COMPLITE_DIALOG);
            }

            // Types 1 and 2 fall through to the same layout, and only setData tells them apart.
            switch (showDialogFor) {
                case DOWNLOAD_COMPLITE_DIALOG:
                case NO_INTERNET_DIALOG: {
                    setContentView(R.layout.dialog_download_complite_layout);
                    setUpForDownloadCompliteAndNoInternetDialog();
                    break;
                }

                case OUT_OF_DISK_DIALOG: {
                    setContentView(R.layout.dialog_out_of_disk_layout);
                    addClickListners();
                    break;
                }
                // Any other value sets no layout, leaving an empty activity.
                default: {

                }
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
        }


    }

    private void setUpForDownloadCompliteAndNoInternetDialog() {
        topImage = (ImageView) findViewById(R.id.image);
        line1Tv = (TextView) findViewById(R.id.info1);
        line2Tv = (TextView) findViewById(R.id.info2);

        setData();
        addClickListners();
    }

    private void setData() {
        switch (showDialogFor) {
            case DOWNLOAD_COMPLITE_DIALOG: {

                topImage.setImageResource(R.drawable.ic_download_complete);
                line1Tv.setText("Download complete!");
                // The line separator property breaks the message into three lines.
                line2Tv.setText("You can access your" + System.getProperty("line.separator") +
                        "downloaded music in the" + System.getProperty("line.separator") +
                        "Offline Sets section.");
                break;
            }
            case NO_INTERNET_DIALOG: {
                topImage.setImageResource(R.drawable.ic_offline);
                line1Tv.setText("No Internet Connection");
                line2Tv.setText("Looks like you\u2019re offline." + System.getProperty("line.separator") +
                        "Please connect to the internet" + System.getProperty("line.separator") +
                        "and try again.");
                break;
            }
            default:
        }
    }


    private void addClickListners() {
        dialogBody = (RelativeLayout) findViewById(R.id.dialog_body);
        // Consumes taps on the dialog body so they do not reach the parent view, which would
        // dismiss the dialog.
        dialogBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });

        //this is to dismiss this dialog
        parentRl = (RelativeLayout) findViewById(R.id.dialog_parent_rl);
        // A tap on the area around the body closes the dialog as cancelled.
        parentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        //got it tv

        gotchTv = (TextView) findViewById(R.id.download_anyway_tv);
        // The button view comes from each layout by this id, so both layouts must contain it.
        // Tapping it closes the dialog with RESULT_OK.
        gotchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();

            }
        });


    }
}
