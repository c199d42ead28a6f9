/*
 * Shows the user's favorites, read from FavsManager, in a RecyclerView backed by MusicItemAdapter.
 * It uses the list, RecyclerView and adapter fields inherited from BaseEpisodeListFragment. The
 * list is loaded in onCreate, so it is ready when onCreateView builds the adapter. It is reloaded
 * and the adapter rebuilt on every onResume. Swiping a row left opens a confirmation dialog:
 * "Remove" deletes the item from the database and the list and animates the row out. "No" or
 * cancelling rebuilds the adapter, which brings the swiped row back.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.favorites;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack2_dash.DashBoardBase;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.SpacesItemDecoration;
import com.calteto.frisky.friskyandroid.pack2_dash.search.BaseEpisodeListFragment;

public class MyFavsFragment extends BaseEpisodeListFragment {

    private static final String TAG = "SearchFragment";
    /**
     * An empty click listener makes this layout clickable, so taps on it are consumed here instead
     * of reaching views behind it.
     */
    private RelativeLayout mainLayout;

    private RelativeLayout emptyFavsRl;

    public MyFavsFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go into a Bundle via setArguments, so they survive when the system recreates
     * the fragment.
     */
    public static MyFavsFragment newInstance(int someInt, String someTitle) {
        MyFavsFragment myFragment = new MyFavsFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading here, before onCreateView, ensures the first setmAdapterToMyFavsFragment call in
        // initViews has data.
        friskyMusicItemList = FavsManager.getInstance().getAllTheUsersFavFromDatabase(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myFavsfragmentView = inflater.inflate(R.layout.myfavs_layout, container, false);
        initViews(myFavsfragmentView);

        return myFavsfragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // onResume also runs right after the first view creation, so on first display the list
            // is read twice. The null checks skip the reload when no view or activity exists.
            if (getActivity() != null && friskyMusicItemsRecyclerView != null) {
                friskyMusicItemList = FavsManager.getInstance().getAllTheUsersFavFromDatabase(getActivity());
                setmAdapterToMyFavsFragment();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initViews(View view) {

        // Hidden at first; setmAdapterToMyFavsFragment shows it when the list is null or empty.
        emptyFavsRl = view.findViewById(R.id.empty_favs_rl);
        emptyFavsRl.setVisibility(View.GONE);

        mainLayout = view.findViewById(R.id.main_layout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        friskyMusicItemsRecyclerView = view.findViewById(R.id.myfav_recycler_view);
        friskyMusicItemsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        friskyMusicItemsRecyclerView.setLayoutManager(mLayoutManager);
        friskyMusicItemsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        friskyMusicItemsRecyclerView.setHasFixedSize(true);
        friskyMusicItemsRecyclerView.addItemDecoration(new SpacesItemDecoration(25));

        // Update here the currently selected button
        // 4 = My Favorites
        ((Dashboard)getActivity()).selectMenu(DashBoardBase.TAB_MY_FAVS);

        // Both casts require the host activity to be a Dashboard. Padding the top by the header
        // height, with clipToPadding off, makes the first row start below the header while rows
        // still scroll underneath it.
        setPaddingToFriskyRecyclerView(((Dashboard) getActivity()).headerHeight);

        setmAdapterToMyFavsFragment();

        // No drag directions, and swipe to the left only.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Reordering is never allowed.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (direction == ItemTouchHelper.LEFT) {
                    // The swiped row stays off-screen until the adapter is notified or replaced,
                    // so every dialog outcome must do one of the two.
                    int position = viewHolder.getAdapterPosition();
                    showAlert(position);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(friskyMusicItemsRecyclerView);
    }

    private void showAlert(final int position) {

        Activity currentActivity = getActivity();
        if (currentActivity == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Remove this set from favorites?")
                .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The position was captured at swipe time, so it is checked against the
                        // current list size. The list may have been replaced by onResume while the
                        // dialog was open.
                        if (musicItemAdapter != null && friskyMusicItemList != null
                                && friskyMusicItemList.size() > position) {
                            // The database entry is removed before the list entry, while the
                            // position still points at the swiped item. After remove(position),
                            // later items shift down.
                            FavsManager.getInstance().removehisEpisodeFromUsersFavDatabase(getActivity(), friskyMusicItemList.get(position));
                            friskyMusicItemList.remove(position);
                            // Removing position 2 of 5 leaves 4 rows, and the old row 3 becomes
                            // row 2. The adapter's click handlers therefore use getAdapterPosition
                            // instead of the bound position.
                            musicItemAdapter.notifyItemRemoved(position);
                            // When the last item is removed, the adapter stays attached with zero
                            // rows and the empty view is shown on top.
                            if (friskyMusicItemList.isEmpty())
                                emptyFavsRl.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Setting a fresh adapter redraws every row, which restores the row swiped
                        // away before the dialog.
                        setmAdapterToMyFavsFragment();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setmAdapterToMyFavsFragment();
                    }
                })
                .show();
    }

    private void setmAdapterToMyFavsFragment() {

        // For a null or empty list only the empty view is shown, and the list is emptied.
        if (friskyMusicItemList == null || friskyMusicItemList.size() == 0) {
            emptyFavsRl.setVisibility(View.VISIBLE);
            friskyMusicItemsRecyclerView.setAdapter(null);
        } else {
            emptyFavsRl.setVisibility(View.GONE);
            // A new adapter is built on each call, and it shares this same list instance. That is
            // why the removals in showAlert are seen by the adapter without copying.
            musicItemAdapter = new MusicItemAdapter(friskyMusicItemList, this);
            musicItemAdapter.setCallback(new MusicItemAdapter.Callbacks() {
                @Override
                public void onOptionnsMenuClicked(int position) {
                    handleMenuItemClickForPosition(position);
                }

                @Override
                public void handleEpisodeItemClick(int position) {
                    // Forwards the tapped position to the inherited playback handler, along with a
                    // fixed label string.
                    manageEpisodeItemClickForFavorite(position, "Play_My_Favorites");
                }
            });

            friskyMusicItemsRecyclerView.setAdapter(musicItemAdapter);
        }
    }

    private void setPaddingToFriskyRecyclerView(int paddingToSet) {
        if (friskyMusicItemsRecyclerView != null) {
            // Only the top padding is set; the other sides are reset to zero.
            friskyMusicItemsRecyclerView.setPadding(0, paddingToSet, 0, 0);
            friskyMusicItemsRecyclerView.setClipToPadding(false);
        }
    }

}
