package com.calteto.frisky.friskyandroid.pack2_dash;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyApplication;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyMusicPlayer;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.FriskyProgressBarInLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shared base of the three dashboard grid tabs (radio, recently added, trending mixes). It owns the
 * 2-column grid, the in-layout spinner and the EventBus registration; subclasses fill musicItemsList
 * and set the adapter.
 */
public abstract class FragmentBase extends Fragment {

    /**
     * Every tab's grid has two columns.
     */
    private static final int GRID_SPAN_COUNT = 2;

    public RecyclerView recyclerView;
    /**
     * Never null at first, because the load-more pages append to it before anything assigns it.
     */
    public ArrayList<FriskyMusicItem> musicItemsList = new ArrayList<>();
    public GridLayoutManager gridLayoutManager;

    private final FriskyProgressBarInLayout friskyProgressBarInLayout = new FriskyProgressBarInLayout();

    /**
     * Registration is tied to onStart/onStop, so events only reach the tab while it is started;
     * the two calls must stay paired because registering twice throws.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A play, pause or stop of any item changes the state icon shown on the rows, so every row is
     * rebound. This also gives each subclass at least one subscriber method, which register needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FriskyMusicPlayer.MessageEvent event) {
        updateAllEpisodes();
    }

    /**
     * The layout must hold fragment_progress_background and fragment_progress_imageview.
     */
    public void initFragmentProgressBar(View root) {
        friskyProgressBarInLayout.initFragmentProgressBar(root);
    }

    public void showFragmentProgressBar() {
        friskyProgressBarInLayout.showFragmentProgressBar();
    }

    public void hideFragmentProgressBar() {
        friskyProgressBarInLayout.hideFragmentProgressBar();
    }

    /**
     * Sets up the 2-column grid. When the dashboard header is already measured its height is
     * applied as top padding at once; otherwise the dashboard applies it after its layout pass.
     */
    public void initViewsToMake2by2grid(View root) {
        // The layout must contain recycler_view; otherwise findViewById returns null and the next
        // line throws.
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        gridLayoutManager = new GridLayoutManager(getActivity(), GRID_SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);

        // A host other than Dashboard gets no header padding.
        if (getActivity() instanceof Dashboard) {
            int headerHeight = ((Dashboard) getActivity()).headerHeight;
            // A height of 0 means the header is not measured yet; the dashboard sets the padding
            // later.
            if (headerHeight > 0) {
                setPaddingToFriskyRecyclerView(headerHeight);
            }
        }
    }

    /**
     * Stores the tapped item on the application object for the popup menu, then opens the menu;
     * an out-of-range index does nothing.
     */
    public void handleMenuItemClickForPosition(int position) {
        try {
            // Only the upper bound is checked; a negative position makes get throw, and the catch
            // below absorbs it.
            if (musicItemsList != null && musicItemsList.size() > position) {
                FriskyMusicItem friskyMusicItem = musicItemsList.get(position);
                if (friskyMusicItem != null) {
                    // Assumes the host is a Dashboard; any other host throws ClassCastException,
                    // which the catch swallows.
                    Dashboard myact = (Dashboard) getActivity();
                    FriskyApplication application = (FriskyApplication) myact.getApplication();
                    // Stored before the menu opens, so the menu acts on this item.
                    application.friskyMusicItemToShare = friskyMusicItem;
                    myact.showPopUpMenuWithAnimation();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds every row of whatever adapter is attached; before the view or adapter exists nothing
     * happens.
     */
    public void updateAllEpisodes() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            // Every row is rebound because any row's state icon may have changed.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Top padding equal to the dashboard header height, with clipping off, lets the first row
     * start below the header while rows still scroll beneath it.
     */
    public void setPaddingToFriskyRecyclerView(int paddingToSet) {
        if (recyclerView != null) {
            // Only top padding is kept; left, right and bottom are set to 0, overriding any
            // padding from the layout.
            recyclerView.setPadding(0, paddingToSet, 0, 0);
            recyclerView.setClipToPadding(false);
        }
    }
}
