/*
 * Creates and opens the app's ORMLite SQLite database "frisky.db" with one table for each of seven
 * model classes, and hands out DAOs for them. A single shared helper comes from getInstance. Each
 * DAO getter fetches its DAO on first use and keeps it in a field until close() clears the cache.
 * On a schema version change every table is dropped and rebuilt, so all stored rows are lost.
 */
package com.calteto.frisky.friskyandroid.util.others;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.SocialLoginData;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.models.PendingRequestItem;
import com.calteto.frisky.friskyandroid.pack2_dash.models.UserDetails;
import com.calteto.frisky.friskyandroid.pack2_dash.offline_sets.OfflineSet;
import com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed.RecentlyPlayedItem;
import com.calteto.frisky.friskyandroid.pack2_dash.search.SearchHistory;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "frisky.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    // cached DAO objects, one per table
    private Dao<FriskyMusicItem, Integer> mFavMusicItemDao = null;
    private Dao<RecentlyPlayedItem, Integer> mRecentlyPlayedItemsDao = null;
    private Dao<PendingRequestItem, Integer> pendingRequestItemsDao = null;
    private Dao<OfflineSet, Integer> offlineSetsDao = null;
    private Dao<SearchHistory, Integer> searchHistoryDao = null;
    private Dao<SocialLoginData, Integer> socailLoginDao = null;
    private Dao<UserDetails, Integer> userDetailsIntegerDao = null;

    /**
     * Shared helper returned by getInstance; it is created on the first call and never replaced.
     */
    private static DatabaseHelper ourInstance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The context only matters on the first call. Later calls return the existing helper whatever
     * context they pass in.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (ourInstance != null)
            return ourInstance;
        else {
            ourInstance = new DatabaseHelper(context);
            return ourInstance;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Class<?> clas[];
            // These seven entity classes define the schema; onUpgrade keeps an identical list so
            // that every table it drops gets recreated.
            clas = new Class[]{FriskyMusicItem.class, PendingRequestItem.class, RecentlyPlayedItem.class, OfflineSet.class, SearchHistory.class,SocialLoginData.class, UserDetails.class};

            for (Class c : clas) {
                TableUtils.createTable(connectionSource, c);
            }

        } catch (SQLException e) {
            // ORMLite reports failures as checked SQLException, which this override cannot
            // declare, so it rethrows them unchecked and a failed table creation stops database
            // setup.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int i, int i1) {
        try {
            Class<?> clas[];
            clas = new Class[]{FriskyMusicItem.class, PendingRequestItem.class, RecentlyPlayedItem.class,OfflineSet.class, SearchHistory.class,SocialLoginData.class, UserDetails.class};

            for (Class c : clas) {
                TableUtils.dropTable(connectionSource, c, true);
            }

            onCreate(db, connectionSource);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Each DAO getter below follows the same pattern: ask ORMLite for the DAO once, keep it in its
     * field and return that cached object on later calls until close() nulls it.
     */
    public Dao<FriskyMusicItem, Integer> getFavMusicItemDao() throws SQLException {
        if (mFavMusicItemDao == null) {
            mFavMusicItemDao = getDao(FriskyMusicItem.class);
        }
        return mFavMusicItemDao;
    }

    public Dao<RecentlyPlayedItem, Integer> getRecentlyPlayedItemsDao() throws SQLException{
        if(mRecentlyPlayedItemsDao == null){
            mRecentlyPlayedItemsDao = getDao(RecentlyPlayedItem.class);
        }

        return mRecentlyPlayedItemsDao;
    }

    public Dao<PendingRequestItem, Integer> getPendingRequestItemsDao() throws SQLException{
        if(pendingRequestItemsDao == null){
            pendingRequestItemsDao = getDao(PendingRequestItem.class);
        }

        return pendingRequestItemsDao;
    }

    public Dao<OfflineSet, Integer> getOfflineSetDao() throws SQLException{
        if(offlineSetsDao == null){
            offlineSetsDao = getDao(OfflineSet.class);
        }

        return offlineSetsDao;
    }

    public Dao<SearchHistory, Integer> getSearchHistoryDao() throws SQLException{
        if(searchHistoryDao == null){
            searchHistoryDao = getDao(SearchHistory.class);
        }

        return searchHistoryDao;
    }

    public Dao<SocialLoginData, Integer> getSocailLoginDao() throws SQLException{
        if(socailLoginDao == null){
            socailLoginDao = getDao(SocialLoginData.class);
        }

        return socailLoginDao;
    }

    public Dao<UserDetails, Integer> getUserDetailsDao() throws SQLException{
        if(userDetailsIntegerDao == null){
            userDetailsIntegerDao = getDao(UserDetails.class);
        }

        return userDetailsIntegerDao;
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        // Nulling the cached DAOs makes each getter fetch a fresh DAO when the helper is used
        // again after closing.
        mFavMusicItemDao = null;
        mRecentlyPlayedItemsDao = null;
        pendingRequestItemsDao = null;
        offlineSetsDao = null;
        searchHistoryDao = null;
        socailLoginDao = null;
        userDetailsIntegerDao = null;
        super.close();
    }
}
