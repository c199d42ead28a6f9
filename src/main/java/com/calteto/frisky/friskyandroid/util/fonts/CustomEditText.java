package com.calteto.frisky.friskyandroid.util.fonts;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Text field of the login, sign-up and reset-password screens. The screens name no font for it, so
 * it keeps the theme's default typeface.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        // Only the constructor used by layout inflation is provided.
        super(context, attrs);
    }
}
