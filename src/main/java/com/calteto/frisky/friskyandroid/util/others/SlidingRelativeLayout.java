/*
 * Offsets this layout vertically by a fraction of its own height, storing the fraction and turning
 * it into a pixel translationY, and defers the offset to the next pre-draw pass when the height is
 * still unknown.
 */
package com.calteto.frisky.friskyandroid.util.others;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout
{
    private float yFraction = 0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context)
    {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setYFraction(float fraction)
    {
        this.yFraction = fraction;

        // Height is not known yet; apply the fraction once the view is about to draw.
        if (this.getHeight() == 0)
        {
            // Only one pending listener is kept, so repeated calls before layout just overwrite
            // yFraction and the latest value is the one applied.
            if (preDrawListener == null)
            {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // The listener is removed and the field cleared before re-entering, so a
                        // height still at 0 can register a fresh listener instead of being blocked
                        // by the null check.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        // Passes the stored field rather than the original argument, so the newest
                        // fraction wins.
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
            return;
        }

        // Example: height 400 and fraction -0.5 give translationY -200, shifting the view up by
        // half its height.
        float translationY = this.getHeight() * fraction;
        this.setTranslationY(translationY);
    }


    public float getYFraction()
    {
        return this.yFraction;
    }


}
