// Stand-in for com.zhy.android.percent.support.PercentRelativeLayout (hongyangAndroid
// android-percent-support-extend), which no registry here serves. The app's layouts use only the
// plain RelativeLayout attributes, so it lays out exactly like a RelativeLayout.
package com.zhy.android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Percent attributes are ignored here, unlike the real layout.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
