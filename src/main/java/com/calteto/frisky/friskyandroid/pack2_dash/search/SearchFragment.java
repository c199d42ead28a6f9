/*
 * Search screen. It shows saved recent searches if there are any, otherwise an idle prompt, and
 * replaces them with episode results as the user types. Each change of at least three trimmed
 * characters cancels the previous request and starts a new SearchRequest. The reply is parsed into
 * SearchApiResponse, converted into the inherited FriskyMusicItem list and shown through a fresh
 * MusicItemAdapter. A term is saved to history only from the keyboard search action or a history
 * tap, and only when it returned results.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SearchRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.pack2_dash.SpacesItemDecoration;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.MusicItemAdapter;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import java.util.List;

/**
 * Inherits the result list, the RecyclerView field, the event-bus row refresh and the play and
 * menu handlers from BaseEpisodeListFragment.
 */
public class SearchFragment extends BaseEpisodeListFragment {

    private static final String TAG="SearchFragment";
    private ProgressBar mProgressBar;
    /**
     * Holds the in-flight request so the next search can cancel it; it is replaced on every
     * search.
     */
    private NetworkingHelper networkingHelper;
    /**
     * Loaded from the database when the view is created; once setSearchAdapter runs, index 0 is a
     * synthetic header.
     */
    private List<SearchHistory> searchHistories;

    private EditText searchEditText;

    private RelativeLayout searchLayout;
    private ImageView searchImage;
    private TextView searchText1, searchText2;


    /**
     * Packs both values into the fragment arguments under someInt and someTitle, which Android
     * keeps across fragment recreation.
     */
    public static SearchFragment newInstance(int param1, String param2) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", param1);
        args.putString("someTitle", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * initViews must run first, because the history and default views below use the RecyclerView
     * and the message layout it looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview;
        rootview = inflater.inflate(R.layout.search_layout, container, false);

        initViews(rootview);

        if (getActivity()!=null && !Utilities.isNetworkConnected(getActivity())){
            ((Dashboard)getActivity()).showNoInternetConnectionDialog();
        }

        searchHistories = SearchHistoryManager.getInstance().getAllSearchHistoryFromDatabase(getActivity());

        // A non-empty history shows the recent-search list; a null or empty result shows the idle
        // prompt instead.
        if (searchHistories!=null  && searchHistories.size()>0) {
            setSearchAdapter();
        }
        else{
            showDefaultSearchView();
        }

        return rootview;
    }


    private void initSearchLayout(View rootview) {

        searchLayout = (RelativeLayout) rootview.findViewById(R.id.search_default_rl);
        searchImage = (ImageView)rootview.findViewById(R.id.image);
        searchText1 = (TextView) rootview.findViewById(R.id.info1);
        searchText2 = (TextView) rootview.findViewById(R.id.info2);

        searchLayout.setVisibility(View.GONE);

    }

    /**
     * INVISIBLE hides the list but keeps its layout space. This is also the state
     * clearSearchHistoryAndRefreshScreen returns to after wiping the history.
     */
    private void showDefaultSearchView() {

        // set it to not visible now.

        friskyMusicItemsRecyclerView.setVisibility(View.INVISIBLE);

        if (searchLayout!=null) {
            searchLayout.setVisibility(View.VISIBLE);
            searchImage.setImageResource(R.drawable.ic_search_big);
            searchText1.setText("Search");
            searchText2.setText("Begin typing to search for your \nfavorite artist or show");
        }

    }

    private void showNoSearchResultsView()
    {

        friskyMusicItemsRecyclerView.setVisibility(View.INVISIBLE);

        if (searchLayout!=null) {
            searchLayout.setVisibility(View.VISIBLE);
            searchImage.setImageResource(R.drawable.ic_warningsign);
            searchText1.setText("No Results");
            searchText2.setText("Make sure the words are spelt correctly.\nOr try fewer words in your search term.");
        }

    }


    /**
     * Only hides the message; making the list visible again is left to setMusicItemAdapter.
     */
    private void hideNoSearchResultsView()
    {

        if (searchLayout!=null) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    private void initHambergerAndCloseMenu(View rootView) {

        // side menu and hamberger menu.
        // toggle to open and close it.

        ImageView hamberger = (ImageView)rootView.findViewById(R.id.hamburger_menu);
        hamberger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity()!=null){
                    Dashboard myMainActivity = (Dashboard)getActivity();
                    myMainActivity.mSlideSideMenu.toggle();
                }
            }
        });

        // Hides the keyboard first, then leaves through the activity's normal back handling.
        ImageView closebtn = (ImageView)rootView.findViewById(R.id.search_menu);
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(searchEditText);

                Dashboard myact = (Dashboard)getActivity();
                myact.onBackPressed();

            }
        });

    }

    private void initViews(View rootView) {

        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        initHambergerAndCloseMenu(rootView);
        initSearchLayout(rootView);

        // setting up the EditText.

        searchEditText = (EditText) rootView.findViewById(R.id.search_edittext);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit, including programmatic setText calls, and never records
                // history; terms that are too short are filtered out in hitSearchApiForString.
                hitSearchApiForString(s.toString(), false);

            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // Losing focus, for example when the background tap below clears it, hides the
                // keyboard.
                if (!b){
                    hideKeyboard(view);
                }

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action records the term in history; other actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    hideKeyboard(searchEditText);

                    hitSearchApiForString(searchEditText.getText().toString(), true);

                    return true;

                }
                return false;
            }
        });

        // now recycler view for showing the search results.

        friskyMusicItemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.search_recycler_view);
        friskyMusicItemsRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        friskyMusicItemsRecyclerView.setLayoutManager(mLayoutManager);
        friskyMusicItemsRecyclerView.setItemAnimator(new DefaultItemAnimator());


        friskyMusicItemsRecyclerView.addItemDecoration(new SpacesItemDecoration(25));

        // for closing the key board.

        RelativeLayout mainLayout = (RelativeLayout) rootView.findViewById(R.id.search_layout);
        // Tapping outside the field clears its focus, which fires the focus listener above and
        // hides the keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (searchEditText!=null){
                    searchEditText.clearFocus();
                }

            }
        });

        friskyMusicItemsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so scrolling and row clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

    }

    private void hideKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }


    /**
     * Trims the term and ignores anything shorter than 3 characters: " ab " becomes "ab" and
     * returns, while "abc" goes on. The previous helper's request is cancelled and its spinner
     * hidden before the new one starts. manageSearchHistory is passed through unchanged to decide
     * whether a term with results is saved.
     */
    private void hitSearchApiForString(String search_string, boolean manageSearchHistory) {

        if (search_string!=null){
            search_string= search_string.trim();

            if (search_string.length()<3){
                return;
            }
        }

        Logger.log(TAG, "Search API heat for " + search_string);


        if (networkingHelper!=null){
            networkingHelper.cancelCurrentRunningRequest();
            mProgressBar.setVisibility(View.GONE);
        }

        // A final copy of the trimmed term, so the anonymous response handler can use it.
        final String  modifiedSearchTerm = search_string;

        hideNoSearchResultsView();

        // progress bar show.
        mProgressBar.setVisibility(View.VISIBLE);

        // No further call follows the construction, so sending the request is left to
        // NetworkingHelper; serverResponseFromApi is its callback.
        networkingHelper = new NetworkingHelper(new SearchRequest(getActivity(), search_string, false)) {
            @Override
            public void serverResponseFromApi(ApiResponse response) {


            // now parse the resposne and set the adapter
            // to the recyclerview.


            mProgressBar.setVisibility(View.GONE);


            try{

                // A failed response or a null parse result leaves the previous list untouched;
                // only the spinner has been hidden.
                if (response.isSucess){

                    SearchApiResponse searchApiResponse = MyJsonParser.parseClass(response.jsonResponse, SearchApiResponse.class);

                    if (searchApiResponse!=null){
                        processSearchApiResponse(searchApiResponse, modifiedSearchTerm, manageSearchHistory);
                    }
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }


            try {
                // Checked after each response whatever its outcome, so going offline mid-search
                // shows the dialog.
                if (getActivity()!=null && !Utilities.isNetworkConnected(getActivity())){
                    ((Dashboard)getActivity()).showNoInternetConnectionDialog();
                }
            }catch (Exception ex){

                ex.printStackTrace();
            }

            }
        };




    }

    /**
     * Rebuilds the inherited list in server order. It clears the list, then appends each episode
     * as a FriskyMusicItem and notifies an existing adapter of each insertion at size-1: the first
     * item at 0, the second at 1. An exception leaves whatever partial list was reached and skips
     * the adapter refresh.
     */
    private void processSearchApiResponse(SearchApiResponse searchApiResponse, String search_string, boolean manageSearchHistory) {


        try{

            friskyMusicItemList.clear(); // removing all

            if (friskyMusicItemsRecyclerView!=null && musicItemAdapter!=null) {
                musicItemAdapter.notifyDataSetChanged();
            }

            for (SearchApiResponse.Data.Episode episode: searchApiResponse.data.episodes){

                FriskyMusicItem friskyMusicItem = new FriskyMusicItem(episode);
                friskyMusicItemList.add(friskyMusicItem);

                if (friskyMusicItemsRecyclerView!=null && musicItemAdapter!=null) {
                    musicItemAdapter.notifyItemInserted(friskyMusicItemList.size() - 1); // Notify the adapter of the modification
                }

            }

            // add this search string to search history.

            if (manageSearchHistory && friskyMusicItemList.size()>0){
                // Saved only when requested and at least one result came back. The search_string
                // column is unique, and duplicates are handled inside SearchHistoryManager.
                SearchHistoryManager.getInstance().addThisSearchTermToSearchHistory(getActivity(), search_string);
            }

            // Swaps in a new adapter even though the existing one was notified above, or shows the
            // no-results view for an empty list.
            setMusicItemAdapter();

        }catch (Exception ex){
            ex.printStackTrace();
        }


    } // processSearchApiResponse



    /**
     * Creates a fresh MusicItemAdapter on every call and wires its row callbacks to the inherited
     * handlers; an empty list shows No Results with the list hidden instead.
     */
    private void setMusicItemAdapter() {

        friskyMusicItemsRecyclerView.setVisibility(View.VISIBLE);

        if (friskyMusicItemList!=null && friskyMusicItemList.size()!=0){

            hideNoSearchResultsView();

            musicItemAdapter = new MusicItemAdapter(friskyMusicItemList, this);

            musicItemAdapter.setCallback(new MusicItemAdapter.Callbacks() {
                @Override
                public void onOptionnsMenuClicked(int itemViewIndex) {
                    handleMenuItemClickForPosition(itemViewIndex);
                }

                @Override
                public void handleEpisodeItemClick(int itemViewIndex) {
                    // Play_Search is the analytics category sent with the Play event for plays
                    // started from search.
                    manageEpisodeItemClickForFavorite(itemViewIndex, "Play_Search");
                }

            });

            if (friskyMusicItemsRecyclerView != null) {
                friskyMusicItemsRecyclerView.setAdapter(musicItemAdapter);
            }

        }
        else{
            showNoSearchResultsView();
        }

    }


    // search history adapter.
    private void setSearchAdapter() {

        friskyMusicItemsRecyclerView.setVisibility(View.VISIBLE);

        // add an entry at the top which is used as the search history header view.
        SearchHistory searchHistoryHeader = new SearchHistory();
        searchHistoryHeader.searchString = "Recent Searches";
        // The header goes into searchHistories itself, so stored entries start at index 1, and the
        // click handler below skips position 0.
        searchHistories.add(0, searchHistoryHeader);

        // create adter for the recyclerview.

        SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter(searchHistories);
        friskyMusicItemsRecyclerView.setAdapter(searchHistoryAdapter);

        searchHistoryAdapter.setCallback(new SearchHistoryAdapter.Callbacks() {
            @Override
            public void onDeleteSerachHistoryBtnClicked(int position) {
                // Any delete tap wipes the whole history, whatever position it came from.
                clearSearchHistoryAndRefreshScreen();
            }

            @Override
            public void onSearchItemClicked(int position) {

                if (position>0 && searchHistories!=null && searchHistories.size()>position){

                    SearchHistory searchHistory = searchHistories.get(position);


                    // hit the search api 4 result.

                    String search_string = searchHistory.searchString;

                    // set the string to the edit text view.

                    if (searchEditText!=null){
                        // setText fires the TextWatcher, which already starts a search without
                        // history; the call below cancels it and searches again with history
                        // enabled.
                        searchEditText.setText(search_string);
                    }

                    hitSearchApiForString(search_string, true);


                }

            }
        });
    }

    private void clearSearchHistoryAndRefreshScreen()
    {
        // Deletes the stored history first, then empties the in-memory list, which the history
        // adapter also shows, and switches to the idle prompt.
        SearchHistoryManager.getInstance().deleteAllSearchHistory(getActivity());

        // set the search history views as DEFAULT in both ways.

        searchHistories.clear();
        showDefaultSearchView();

    }

}
