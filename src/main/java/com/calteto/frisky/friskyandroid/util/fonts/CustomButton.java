package com.calteto.frisky.friskyandroid.util.fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button of the login and reset-password screens. The screens name no font for it, so it keeps
 * the theme's default typeface; the constructors cover creation in code and inflation from XML,
 * with or without a default style attribute.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
