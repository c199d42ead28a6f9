/*
 * Turns a list of SearchHistory entries into RecyclerView rows. getItemViewType picks the layout
 * from the position alone, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills in the text and attaches a click listener. Taps go to the registered Callbacks with the
 * position the holder has at tap time, not the one it was bound at.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calteto.frisky.friskyandroid.R;

import java.util.List;

/**
 * Shows the stored search terms. Element 0 of the list is the header row ("Recent Searches") with
 * the delete control; every other element is one term. The list is held by reference, so the
 * positions reported to the callbacks index the caller's own list.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_SEARCH_ITEM = 1;

    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder never reads it.
     */
    private List<SearchHistory> searchHistories;

    /**
     * Null until setCallback is called, and taps before that are ignored, so it can be set after
     * the adapter is attached.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onDeleteSerachHistoryBtnClicked(int position);

        void onSearchItemClicked(int position);
    }

    public void setCallback(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public SearchHistoryAdapter(List<SearchHistory> searchHistories) {
        this.searchHistories = searchHistories;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView headerTitle;
        private TextView deleteBtn;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.search_history_header_tv);
            deleteBtn = itemView.findViewById(R.id.search_history_delete_tv);
        }
    }

    public class SearchItemViewHolder extends RecyclerView.ViewHolder {
        private TextView searchTerm;

        public SearchItemViewHolder(View itemView) {
            super(itemView);
            searchTerm = itemView.findViewById(R.id.search_history_tv);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout depends only on the position, not on the element, so element 0 is drawn as a
        // header whatever it holds.
        if (position == 0)
            return VIEW_TYPE_HEADER;
        return VIEW_TYPE_SEARCH_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_HEADER) {
            View view = inflater.inflate(R.layout.row_search_history_header, parent, false);
            return new HeaderViewHolder(view);
        }
        View view = inflater.inflate(R.layout.row_search_history, parent, false);
        return new SearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Read before the holder type is checked, so the header shows the first element's
        // searchString as its title and the caller must put a SearchHistory with that text there.
        SearchHistory searchHistory = searchHistories.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.headerTitle.setText(searchHistory.searchString);
            headerViewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so a recycled holder reports only its
                    // newest position.
                    if (mCallbacks != null)
                        mCallbacks.onDeleteSerachHistoryBtnClicked(holder.getAdapterPosition());
                }
            });
        } else {
            SearchItemViewHolder itemViewHolder = (SearchItemViewHolder) holder;
            itemViewHolder.searchTerm.setText(searchHistory.searchString);
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallbacks != null)
                        mCallbacks.onSearchItemClicked(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the header element too: e.g. three stored terms plus the header give four rows.
        if (searchHistories != null)
            return searchHistories.size();
        return 0;
    }
}
