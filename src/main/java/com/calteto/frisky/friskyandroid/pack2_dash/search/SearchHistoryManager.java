package com.calteto.frisky.friskyandroid.pack2_dash.search;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.calteto.frisky.friskyandroid.util.others.DatabaseHelper;
import com.calteto.frisky.friskyandroid.util.others.Logger;

import java.util.List;

/**
 * Reads and writes the search history table ({@link SearchHistory}); one row per distinct search
 * term. It opens a new DatabaseHelper on every call, like the other managers.
 */
public class SearchHistoryManager {

    private static final String TAG = "SearchHistoryManager";

    /**
     * Column names of {@link SearchHistory}; they must match its DatabaseField column names.
     */
    private static final String COLUMN_NAME_ID = "id";
    private static final String COLUMN_NAME_SEARCH_STRING = "search_string";

    private static final SearchHistoryManager ourInstance = new SearchHistoryManager();

    public static SearchHistoryManager getInstance() {
        return ourInstance;
    }

    private SearchHistoryManager() {
    }

    /**
     * Every stored search term, newest first (the generated id grows with each insert). The list
     * is a fresh mutable list, so the caller may add its header row or clear it. Null means the
     * query failed.
     */
    public List<SearchHistory> getAllSearchHistoryFromDatabase(Context context) {
        try {
            QueryBuilder<SearchHistory, Integer> qb = new DatabaseHelper(context).getSearchHistoryDao().queryBuilder();
            qb.orderBy(COLUMN_NAME_ID, false);
            return qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores a search term once: a term that is already saved is left as it is, because the
     * search_string column is unique.
     */
    public void addThisSearchTermToSearchHistory(Context context, String searchTerm) {
        // Null and empty terms are skipped. Whitespace-only terms are stored, since nothing is
        // trimmed.
        if (searchTerm == null || searchTerm.length() == 0)
            return;

        try {
            Dao<SearchHistory, Integer> searchHistoryDao = new DatabaseHelper(context).getSearchHistoryDao();

            QueryBuilder<SearchHistory, Integer> qb = searchHistoryDao.queryBuilder();
            // The term is bound as an argument, so quotes in it cannot break the query.
            qb.where().eq(COLUMN_NAME_SEARCH_STRING, new SelectArg(searchTerm));

            // An existing term keeps its row and id, so searching it again does not move it to the
            // top of the newest-first list.
            if (qb.countOf() > 0) {
                Logger.log(TAG, "Search term already saved");
                return;
            }

            SearchHistory searchHistory = new SearchHistory();
            searchHistory.searchString = searchTerm;
            // Returns the number of rows inserted, 1 on success.
            int created = searchHistoryDao.create(searchHistory);
            Logger.log(TAG, "Search term rows created = " + created);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteAllSearchHistory(Context context) {
        try {
            DeleteBuilder<SearchHistory, Integer> deleteBuilder = new DatabaseHelper(context).getSearchHistoryDao().deleteBuilder();
            // No where clause, so every row is deleted.
            int deleted = deleteBuilder.delete();
            Logger.log(TAG, "Search history rows deleted = " + deleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
