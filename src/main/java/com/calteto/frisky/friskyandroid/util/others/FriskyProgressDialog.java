/*
 * Progress dialog that replaces the stock look with a custom layout on a transparent window and
 * spins an image while visible. onCreate builds the view and the rotation. show starts the spin
 * after the dialog appears, and dismiss clears it. Each step catches and prints any Exception or
 * Error instead of letting it propagate.
 */
package com.calteto.frisky.friskyandroid.util.others;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.calteto.frisky.friskyandroid.R;

public class FriskyProgressDialog extends ProgressDialog {

    private RotateAnimation anim;
    private ImageView imageView;

    public FriskyProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // A transparent window background leaves only the custom layout visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.util_progress_dialog_layout);
            setIndeterminate(true);
            // The dialog cannot be dismissed with back or outside taps, so it stays up until code
            // calls dismiss.
            setCancelable(false);

            imageView = (ImageView) findViewById(R.id.pd_imageview);

            anim = new RotateAnimation(0.0f, 5.0f * 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new BounceInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(4200);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            if (imageView != null) {
                // super.show() triggers onCreate on the first call, so imageView is set by the
                // time this check runs, unless setup failed.
                imageView.startAnimation(anim);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            if (imageView != null) {
                // Removing the animation stops the spin so a reused dialog starts fresh on its
                // next show.
                imageView.setAnimation(null);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
