package com.calteto.frisky.friskyandroid.util.fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button of the login, sign-up, reset-password and subscription screens. The screens name no font
 * for it, so it keeps the theme's default typeface.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        // Only the constructor used by layout inflation is provided.
        super(context, attrs);
    }
}
