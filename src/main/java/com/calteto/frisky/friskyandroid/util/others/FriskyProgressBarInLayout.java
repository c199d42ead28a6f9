/*
 * Drives an in-layout loading overlay: a background view and an image that spins while shown.
 * initFragmentProgressBar must run first with a layout that contains both views, after which
 * showFragmentProgressBar and hideFragmentProgressBar switch their visibility and start or clear
 * the rotation.
 */
package com.calteto.frisky.friskyandroid.util.others;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calteto.frisky.friskyandroid.R;

public class FriskyProgressBarInLayout {
    private RelativeLayout fragmentPrgressBg;
    private ImageView fragmentProgressImageView;
    private RotateAnimation anim;

    public void initFragmentProgressBar(View layout){
        fragmentPrgressBg = (RelativeLayout)layout.findViewById(R.id.fragment_progress_background);
        fragmentProgressImageView = (ImageView)layout.findViewById(R.id.fragment_progress_imageview);
        fragmentPrgressBg.setVisibility(View.GONE);
        fragmentProgressImageView.setVisibility(View.GONE);
        // Five full turns (0 to 1800 degrees) about the image centre every 4200 ms with a bounce
        // easing, repeated until cleared.
        anim = new RotateAnimation(0.0f, 5.0f * 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new BounceInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(4200);

        // Giving the background a click listener makes it clickable, so it receives taps while the
        // overlay is visible. The logging call does nothing because Logger's methods are empty.
        fragmentPrgressBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("USER IS TAPPING ON FRAGMENT PROGRESS BG");
            }
        });

    }

    public void showFragmentProgressBar(){
        // Rebuilds the same rotation when show is called before init, so startAnimation never gets
        // a null animation.
        if(anim == null) {
            anim = new RotateAnimation(0.0f, 5.0f * 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setInterpolator(new BounceInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setDuration(4200);
        }

        if(fragmentPrgressBg != null){
            fragmentPrgressBg.setVisibility(View.VISIBLE);
            fragmentProgressImageView.setVisibility(View.VISIBLE);
        }

        if(fragmentProgressImageView != null){
            fragmentProgressImageView.startAnimation(anim);
        }

    }

    public void hideFragmentProgressBar(){
        if(fragmentPrgressBg != null){
            fragmentPrgressBg.setVisibility(View.GONE);
            fragmentProgressImageView.setVisibility(View.GONE);
        }
        if(fragmentProgressImageView != null){
            // Clearing the view's animation stops the spin.
            fragmentProgressImageView.setAnimation(null);
        }
    }
}
