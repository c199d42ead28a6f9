/*
 * Hosts the tabbed dashboard: a ViewPager of four tab fragments driven by four bottom menu
 * buttons, a search overlay and an analytics tracker. initializeViewPager wires the pager, buttons
 * and back stack listener, and it must run after the content view exists, since selectMenu touches
 * the menu images, underlines, header label and hamburger button. The chosen tab is stored in the
 * application's current_selected_fragment, and a later initializeViewPager restores it. Fragments
 * pushed on a back stack are popped before each tab switch, and the wasOnSearchFragment flag
 * decides whether a pop also resets the menu to MY FRISKY.
 */
package com.calteto.frisky.friskyandroid.pack2_dash;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyActivity;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.Fragment4MyFriskyAndRecentlyPlyedScreen;
import com.calteto.frisky.friskyandroid.pack2_dash.search.SearchFragment;
import com.calteto.frisky.friskyandroid.util.librs.slidemenu.SlideSideMenuTransitionLayout;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import java.util.List;

public class DashBoardBase extends FriskyActivity {

    private static final String TAG = "DashBoardBase";

    /**
     * Tab ids 0 to 3 match ViewPager pages; 4 and 5 have no page of their own, keep the fourth
     * button highlighted and show a back icon instead of the hamburger.
     */
    public static final int TAB_RADIO = 0;
    public static final int TAB_RECENTLY_ADDED = 1;
    public static final int TAB_TRENDING_MIXES = 2;
    public static final int TAB_MY_FRISKY = 3;
    public static final int TAB_MY_FAVS = 4;
    public static final int TAB_OFFLINE_SETS = 5;

    ViewPager vpPager;
    DashPagerAdapter adapterViewPager;
    private ImageView menu1, menu2, menu3, menu4;
    private View menuLine1, menuLine2, menuLine3, menuLine4;

    public SlideSideMenuTransitionLayout mSlideSideMenu;

    public DashMiniPlayer miniPlayer;
    private TextView headerLabelTv;

    private int lastFragmentAtTopFromTab4 = TAB_MY_FRISKY;
    /**
     * Last tab passed to selectMenu, one of the TAB_ constants; the no-internet check compares
     * against it.
     */
    int currenSelectedTab = 0;

    /**
     * Banner for lost connectivity; selectMenu skips it while it is null.
     */
    public RelativeLayout noInternetLayout;

    public Tracker mTracker;

    ImageView hamburgerButton;

    /**
     * Set by the back stack listener when search_container holds a SearchFragment and cleared by
     * removeFragmentAtTopIfPresent after it pops; while set, a direct pop leaves the menu
     * selection alone.
     */
    public boolean wasOnSearchFragment = false;

    private ImageView searchBtn;

    public void initAndSetListnersForSearchBtn() {
        searchBtn = (ImageView) this.findViewById(R.id.search_menu);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSearchButtonClick();
            }
        });
    }

    public void handleSearchButtonClick() {
        try{
            SearchFragment searchFragment = SearchFragment.newInstance(2, "");
            // Adding to the back stack lets the back key or clearTopFragment remove the search
            // screen again; failures are only logged.
            getSupportFragmentManager().beginTransaction().replace(R.id.search_container, searchFragment).addToBackStack(null).commit();
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }

    public void initializeViewPager() {
        FriskyApplication app = (FriskyApplication) getApplication();
        // The tracker is fetched first so the selectMenu call at the end of this method can
        // already send a screen view.
        mTracker = app.getDefaultTracker();

        vpPager = (ViewPager) findViewById(R.id.vpPager);
        adapterViewPager = new DashPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);
        // A limit of 4 keeps all four pages alive at once, so getRegisteredFragment(3) normally
        // finds the fourth tab's fragment when its button is tapped.
        vpPager.setOffscreenPageLimit(4);

        headerLabelTv = (TextView) this.findViewById(R.id.dash_main_label);
        menu1 = (ImageView) this.findViewById(R.id.menu_btn1);
        menu2 = (ImageView) this.findViewById(R.id.menu_btn2);
        menu3 = (ImageView) this.findViewById(R.id.menu_btn3);
        menu4 = (ImageView) this.findViewById(R.id.menu_btn4);

        // One listener serves all four buttons by switching on the view id. Each branch first pops
        // any fragment on top, which may itself call selectMenu(TAB_MY_FRISKY); the branch's own
        // selectMenu runs afterwards and so decides the final highlight. Passing false to
        // setCurrentItem jumps without a scroll animation.
        View.OnClickListener listner = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menu_btn1:

                        clearTopFragment();
                        selectMenu(TAB_RADIO);
                        vpPager.setCurrentItem(0, false);

                        break;
                    case R.id.menu_btn2:
                        clearTopFragment();
                        selectMenu(TAB_RECENTLY_ADDED);
                        vpPager.setCurrentItem(1, false);

                        break;
                    case R.id.menu_btn3:
                        clearTopFragment();
                        selectMenu(TAB_TRENDING_MIXES);
                        vpPager.setCurrentItem(2, false);

                        break;
                    case R.id.menu_btn4:
                        clearTopFragment();
                        if(adapterViewPager!=null) {
                            // Lets the fourth tab's fragment react to the tap; skipped when that
                            // page is not instantiated, since getRegisteredFragment then returns
                            // null.
                            Fragment4MyFriskyAndRecentlyPlyedScreen f4 = (Fragment4MyFriskyAndRecentlyPlyedScreen) adapterViewPager.getRegisteredFragment(3);

                            if (f4 != null) {
                                f4.handleMyFriskyMenuTap();
                            }
                        }
                        selectMenu(TAB_MY_FRISKY);
                        vpPager.setCurrentItem(3, false);
                        break;

                }
            }
        };
        menu1.setOnClickListener(listner);
        menu2.setOnClickListener(listner);
        menu3.setOnClickListener(listner);
        menu4.setOnClickListener(listner);
        // The underline views must be found before the selectMenu call below, which toggles their
        // visibility.
        menuLine1 = findViewById(R.id.line_btn1);
        menuLine2 = findViewById(R.id.line_btn2);
        menuLine3 = findViewById(R.id.line_btn3);
        menuLine4 = findViewById(R.id.line_btn4);
        // Restores the stored tab. Values 4 or 5 have no page, so the MY FRISKY button is
        // highlighted instead, and that selectMenu call overwrites the stored value with 3.
        vpPager.setCurrentItem(app.current_selected_fragment);
        if (app.current_selected_fragment > TAB_MY_FRISKY)
            selectMenu(TAB_MY_FRISKY);
        else
            selectMenu(app.current_selected_fragment);

        addBackStackListnerForFragmenys();
    }

    private void addBackStackListnerForFragmenys() {

        getSupportFragmentManager().addOnBackStackChangedListener(getListener());
    }

    private FragmentManager.OnBackStackChangedListener getListener() {
        FragmentManager.OnBackStackChangedListener result = new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                // Runs after every back stack change and only ever sets the flag, depending on
                // which fragment now occupies search_container.
                Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.search_container);

                if (myFragment instanceof SearchFragment) {
                    wasOnSearchFragment = true;
                }

            }
        };

        return result;
    }

    private void clearTopFragment() {
        // Pops at most one fragment: the activity's own back stack first, then nested ones.
        FragmentManager fm = getSupportFragmentManager();
        removeFragmentAtTopIfPresent(fm);
    }

    /**
     * Updates all tab chrome for pos: analytics screen name, header text, hamburger or back icon,
     * underlines and button images, and stores pos on the application. For a pos outside 0 to 5,
     * only the default images and the stored value change.
     */
    public void selectMenu(int pos) {
        try{
            // Defaults applied before the switch; each case then sets all four images again.
            menu1.setImageResource(R.drawable.menu1_sel);
            menu2.setImageResource(R.drawable.menu2_unsel);
            menu3.setImageResource(R.drawable.menu3_unsel);
            menu4.setImageResource(R.drawable.menu4_unsel);

            FriskyApplication app = (FriskyApplication) getApplication();
            app.current_selected_fragment = pos;

            switch (pos) {
                case TAB_RADIO:
                    setScreenNameInGoogleAnalytics("Radio");
                    currenSelectedTab = TAB_RADIO;
                    hamburgerButton.setImageResource(R.drawable.dash_hamburger);
                    headerLabelTv.setText("RADIO");
                    menuLine1.setVisibility(View.VISIBLE);
                    menuLine2.setVisibility(View.INVISIBLE);
                    menuLine3.setVisibility(View.INVISIBLE);
                    menuLine4.setVisibility(View.INVISIBLE);
                    menu1.setImageResource(R.drawable.menu1_sel);
                    menu2.setImageResource(R.drawable.menu2_unsel);
                    menu3.setImageResource(R.drawable.menu3_unsel);
                    menu4.setImageResource(R.drawable.menu4_unsel);
                    break;
                case TAB_RECENTLY_ADDED:
                    setScreenNameInGoogleAnalytics("Recently_Added");
                    currenSelectedTab = TAB_RECENTLY_ADDED;
                    hamburgerButton.setImageResource(R.drawable.dash_hamburger);
                    headerLabelTv.setText("RECENTLY ADDED");
                    menuLine1.setVisibility(View.INVISIBLE);
                    menuLine2.setVisibility(View.VISIBLE);
                    menuLine3.setVisibility(View.INVISIBLE);
                    menuLine4.setVisibility(View.INVISIBLE);
                    menu1.setImageResource(R.drawable.menu1_unsel);
                    menu2.setImageResource(R.drawable.menu2_sel);
                    menu3.setImageResource(R.drawable.menu3_unsel);
                    menu4.setImageResource(R.drawable.menu4_unsel);
                    break;
                case TAB_TRENDING_MIXES:
                    setScreenNameInGoogleAnalytics("Trending_Mixes");
                    currenSelectedTab = TAB_TRENDING_MIXES;
                    hamburgerButton.setImageResource(R.drawable.dash_hamburger);
                    headerLabelTv.setText("TRENDING MIXES");
                    menuLine1.setVisibility(View.INVISIBLE);
                    menuLine2.setVisibility(View.INVISIBLE);
                    menuLine3.setVisibility(View.VISIBLE);
                    menuLine4.setVisibility(View.INVISIBLE);
                    menu1.setImageResource(R.drawable.menu1_unsel);
                    menu2.setImageResource(R.drawable.menu2_unsel);
                    menu3.setImageResource(R.drawable.menu3_sel);
                    menu4.setImageResource(R.drawable.menu4_unsel);
                    break;
                case TAB_MY_FRISKY:
                    setScreenNameInGoogleAnalytics("My_FRISKY");
                    currenSelectedTab = TAB_MY_FRISKY;
                    hamburgerButton.setImageResource(R.drawable.dash_hamburger);
                    headerLabelTv.setText("MY FRISKY");
                    menuLine1.setVisibility(View.INVISIBLE);
                    menuLine2.setVisibility(View.INVISIBLE);
                    menuLine3.setVisibility(View.INVISIBLE);
                    menuLine4.setVisibility(View.VISIBLE);
                    menu1.setImageResource(R.drawable.menu1_unsel);
                    menu2.setImageResource(R.drawable.menu2_unsel);
                    menu3.setImageResource(R.drawable.menu3_unsel);
                    menu4.setImageResource(R.drawable.menu4_sel);
                    break;
                case TAB_MY_FAVS:
                    setScreenNameInGoogleAnalytics("My_Favorites");
                    currenSelectedTab = TAB_MY_FAVS;
                    hamburgerButton.setImageResource(R.drawable.ic_back);
                    headerLabelTv.setText("MY FAVORITES");
                    menuLine1.setVisibility(View.INVISIBLE);
                    menuLine2.setVisibility(View.INVISIBLE);
                    menuLine3.setVisibility(View.INVISIBLE);
                    menuLine4.setVisibility(View.VISIBLE);
                    menu1.setImageResource(R.drawable.menu1_unsel);
                    menu2.setImageResource(R.drawable.menu2_unsel);
                    menu3.setImageResource(R.drawable.menu3_unsel);
                    menu4.setImageResource(R.drawable.menu4_sel);
                    break;
                case TAB_OFFLINE_SETS:
                    setScreenNameInGoogleAnalytics("Offline_Sets");
                    currenSelectedTab = TAB_OFFLINE_SETS;
                    hamburgerButton.setImageResource(R.drawable.ic_back);
                    headerLabelTv.setText("OFFLINE SETS");
                    menuLine1.setVisibility(View.INVISIBLE);
                    menuLine2.setVisibility(View.INVISIBLE);
                    menuLine3.setVisibility(View.INVISIBLE);
                    menuLine4.setVisibility(View.VISIBLE);
                    menu1.setImageResource(R.drawable.menu1_unsel);
                    menu2.setImageResource(R.drawable.menu2_unsel);
                    menu3.setImageResource(R.drawable.menu3_unsel);
                    menu4.setImageResource(R.drawable.menu4_sel);
                    break;
            }
            // The banner is shown only for tabs 0 to 2 while offline and hidden for tabs 3 to 5;
            // on tabs 0 to 2 with a connection it keeps its current visibility. For example, going
            // offline on TAB_RECENTLY_ADDED shows it, and switching to TAB_MY_FAVS hides it.
            if (noInternetLayout != null) {
                if (!Utilities.isNetworkConnected(this) && currenSelectedTab <= TAB_TRENDING_MIXES) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
                if (currenSelectedTab > TAB_TRENDING_MIXES) {
                    noInternetLayout.setVisibility(View.GONE);
                }
            }
        }catch(Exception | Error e){
            e.printStackTrace();
        }
    }

    /**
     * Sends one screen-view hit per selection and does nothing until initializeViewPager has set
     * the tracker.
     */
    private void setScreenNameInGoogleAnalytics(String screenName) {
        try{
            if (mTracker != null) {
                mTracker.setScreenName(screenName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }catch(Exception | Error e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true once a single back stack entry has been popped. fm's own stack is tried first;
     * only if it is empty are the child managers of its visible fragments searched, depth first,
     * stopping at the first one that pops. A null fm returns false.
     */
    public boolean removeFragmentAtTopIfPresent(FragmentManager fm) {
        if(fm == null)
            return false;
        try {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();

                // A direct pop that did not follow a search moves the menu to MY FRISKY; after a
                // search the flag is cleared and the highlight is left as it was.
                if(!wasOnSearchFragment){
                    selectMenu(TAB_MY_FRISKY);
                }

                if (wasOnSearchFragment)
                    wasOnSearchFragment = false;
                return true;
            }

            // Nothing on this back stack: try the child managers of visible fragments
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment f : fragments) {
                    // Recursion reaches entries pushed on a visible fragment's child back stack,
                    // at any depth.
                    if (f != null && f.isVisible() && removeFragmentAtTopIfPresent(f.getChildFragmentManager())) {
                        if (!wasOnSearchFragment) {
                            selectMenu(TAB_MY_FRISKY);
                        }

                        if (wasOnSearchFragment)
                            wasOnSearchFragment = false;
                        return true;
                    }
                }
            }
        }catch (Exception e){
            // Exceptions are logged and the method reports that nothing was popped.
            e.printStackTrace();
        }

        return false;

    }

}
