/*
 * Reads and writes the recently played table through ORMLite: loads the ten most recently played
 * items and saves a single item by insert-or-update. Failures are printed and swallowed; a failed
 * read returns null rather than a partial list.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calteto.frisky.friskyandroid.util.others.DatabaseHelper;
import com.calteto.frisky.friskyandroid.util.others.Logger;

import java.util.List;

/**
 * Singleton that reads and writes the recently played table; it opens a new DatabaseHelper on
 * every call and closes it when the call is done.
 */
public class RecentlyPlayedItemsManager {

    private static final String TAG = "RecentlyPlayedItemsManager";
    private static final RecentlyPlayedItemsManager ourInstance = new RecentlyPlayedItemsManager();
    public static RecentlyPlayedItemsManager getInstance() {
        return ourInstance;
    }
    private RecentlyPlayedItemsManager() {}

    public List<RecentlyPlayedItem> getRecentlyPlayedItemsFromDataBase(Context context) {
        List<RecentlyPlayedItem> recentlyPlayedItems = null;
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            Dao<RecentlyPlayedItem, Integer> recentlyPlayedItemsDao = databaseHelper.getRecentlyPlayedItemsDao();

            QueryBuilder<RecentlyPlayedItem, Integer> queryBuilder = recentlyPlayedItemsDao.queryBuilder();
            // At most 10 rows, ordered by timelastplayed descending so the newest play comes
            // first.
            long numberOfItemsToBeFetchedFromTheDatabase = 10;
            queryBuilder.limit(numberOfItemsToBeFetchedFromTheDatabase);
            queryBuilder.orderBy(RecentlyPlayedItem.COLUMN_NAME_LAST_PLAYED_TIME, false);
            recentlyPlayedItems = queryBuilder.query();
            databaseHelper.close();

            // Every returned item is marked as not a radio stream and has no stream URL.
            if (recentlyPlayedItems != null) {
                for (int i = 0; i < recentlyPlayedItems.size(); i++) {
                    recentlyPlayedItems.get(i).isRadioStream = false;
                    recentlyPlayedItems.get(i).episodeStreamUrl = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            recentlyPlayedItems = null;
        }
        return recentlyPlayedItems;
    }

    /**
     * createOrUpdate updates the row whose id matches the item's id and inserts one otherwise; the
     * outcome is only logged.
     */
    public void addNewItemToRecentlyPlayedDatabase(Context context, RecentlyPlayedItem recentlyPlayedItem) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            Dao<RecentlyPlayedItem, Integer> recentlyPlayedItemsDao = databaseHelper.getRecentlyPlayedItemsDao();

            Dao.CreateOrUpdateStatus createOrUpdateStatus = recentlyPlayedItemsDao.createOrUpdate(recentlyPlayedItem);
            if (createOrUpdateStatus.isCreated()) {
                Logger.log(TAG, "item created to database");
            } else if (createOrUpdateStatus.isUpdated()) {
                Logger.log(TAG, "item updated in database");
            }
            databaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
