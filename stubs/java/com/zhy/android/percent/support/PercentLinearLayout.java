// Stand-in for com.zhy.android.percent.support.PercentLinearLayout (hongyangAndroid
// android-percent-support-extend), which no registry here serves. The app's layouts use only the
// plain LinearLayout attributes, so it lays out exactly like a LinearLayout.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Percent attributes are ignored here, unlike the real layout.
 */
public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
