package com.calteto.frisky.friskyandroid.util.librs.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu holder for the dashboard. It takes exactly two children in this order: the side menu,
 * then the content. The menu stays hidden behind the content; opening slides the content to the
 * right so the menu shows on the left, and closing slides it back.
 * The open state changes at once, while the slide itself is animated.
 */
public class SlideSideMenuTransitionLayout extends FrameLayout {

    private static final long SLIDE_DURATION_MS = 250;
    /**
     * The content never slides further than this share of the width, so a strip of it (with the
     * header's hamburger) stays on screen when the menu is as wide as the layout.
     */
    private static final float MAX_SLIDE_FRACTION = 0.8f;

    private boolean isOpen = false;

    public SlideSideMenuTransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts closed: the menu is kept out of sight and out of touch handling.
        View sideMenu = getSideMenu();
        if (sideMenu != null) {
            // INVISIBLE rather than GONE, so the menu is still measured. getSlideDistance reads
            // its measured width.
            sideMenu.setVisibility(View.INVISIBLE);
        }
    }

    private View getSideMenu() {
        return getChildAt(0);
    }

    private View getContent() {
        return getChildAt(1);
    }

    /**
     * Opens the menu when it is closed and closes it when it is open.
     */
    public void toggle() {
        if (isOpen) {
            closeSideMenu();
        } else {
            openSideMenu();
        }
    }

    /**
     * Closes the menu and returns true if it was open; returns false and does nothing otherwise,
     * so a back press can be consumed only when there was a menu to close.
     */
    public boolean closeSideMenu() {
        if (!isOpen) {
            return false;
        }
        // The state changes before the slide, so a toggle during the slide reverses it.
        isOpen = false;
        View content = getContent();
        if (content != null) {
            // Stops any slide in progress, so only one animation drives the content.
            content.animate().cancel();
            content.animate().translationX(0).setDuration(SLIDE_DURATION_MS).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // A reopen during the slide keeps the menu visible.
                    if (!isOpen) {
                        hideSideMenu();
                    }
                }
            });
        } else {
            hideSideMenu();
        }
        return true;
    }

    private void openSideMenu() {
        isOpen = true;
        View sideMenu = getSideMenu();
        if (sideMenu != null) {
            // Made visible before the slide starts, so the menu is uncovered as the content moves.
            sideMenu.setVisibility(View.VISIBLE);
        }
        View content = getContent();
        if (content != null) {
            content.animate().cancel();
            // Before the first layout the width is 0 and this slides by 0. onSizeChanged then
            // moves the content into place.
            content.animate().translationX(getSlideDistance()).setDuration(SLIDE_DURATION_MS);
        }
    }

    private void hideSideMenu() {
        View sideMenu = getSideMenu();
        if (sideMenu != null) {
            sideMenu.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The menu's own width, capped at MAX_SLIDE_FRACTION of this layout. E.g. a 1080px layout with a
     * match_parent menu slides the content by 864px; a 600px menu slides it by 600px.
     */
    private float getSlideDistance() {
        float maxDistance = getWidth() * MAX_SLIDE_FRACTION;
        View sideMenu = getSideMenu();
        int menuWidth = (sideMenu == null) ? 0 : sideMenu.getMeasuredWidth();
        // A menu not yet measured reports 0 and falls back to the cap.
        if (menuWidth <= 0 || menuWidth > maxDistance) {
            return maxDistance;
        }
        return menuWidth;
    }

    /**
     * A size change (first layout, rotation) puts the content where the current state wants it,
     * since a slide started before layout had no width to go by.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View content = getContent();
        if (content != null) {
            content.animate().cancel();
            // Jumps straight to the position without animating.
            content.setTranslationX(isOpen ? getSlideDistance() : 0);
        }
        if (!isOpen) {
            hideSideMenu();
        }
    }
}
