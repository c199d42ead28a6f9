package com.calteto.frisky.friskyandroid.pack0_network.app;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Base of the app's AppCompat screens (login and sign-up, dashboard, popups).
 */
public class FriskyActivity extends AppCompatActivity {

    /**
     * Called from onDestroy with the root of the layout: detaches every background drawable from
     * its view and empties every ViewGroup below the root, so the destroyed screen's views and
     * bitmaps can be collected. AdapterViews are walked but not emptied, since they do not support
     * removeAllViews. A null root does nothing.
     */
    protected void unbindDrawables(View view) {
        // A null root does nothing, so this may be called with a view that was never inflated.
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            // Clearing the callback drops the drawable's reference back to its view, and through
            // it to the destroyed activity.
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Children are walked before removeAllViews below; removing first would leave
            // getChildCount at 0 and skip them.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                unbindDrawables(viewGroup.getChildAt(i));
            }
            if (!(view instanceof AdapterView)) {
                viewGroup.removeAllViews();
            }
        }
    }
}
