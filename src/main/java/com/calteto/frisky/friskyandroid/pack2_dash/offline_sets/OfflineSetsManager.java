/*
 * Keeps the app's offline-set records in the local database in step with downloaded episode files,
 * through a single shared instance. Lookups scan every stored row and compare episode IDs. Adding
 * saves a row and then asks FriskyDownloadManager to fetch the download URL. Removal cancels any
 * running download, deletes the stored file from the app's files directory and then deletes the
 * row. A cleanup pass drops rows that never got a saved file name and have no download running.
 * Failures in each method are caught and printed, so callers get false, null or no change instead
 * of an exception.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.calteto.frisky.friskyandroid.util.others.DatabaseHelper;
import com.calteto.frisky.friskyandroid.util.others.Logger;

import java.io.File;
import java.util.List;

/**
 * This class is responsible for saving , deleting , getting or changing data of this episode in {@link OfflineSet}
 */

public class OfflineSetsManager {


    private static final String TAG = "OfflineSetsManager";

    /**
     * Created eagerly; the class keeps no per-call state, so the single instance only gives
     * callers one access point.
     */
    private static final OfflineSetsManager ourInstance = new OfflineSetsManager();

    public static OfflineSetsManager getInstance() {
        return ourInstance;
    }

    private OfflineSetsManager() {
    }


    /**
     * Reads the whole table and stops at the first row whose episodeID equals the argument. It
     * returns false for an empty table, for no match, or when the query throws.
     */
    public boolean checkIfThisIpisodeIsSavedForOffline(Context context, String episodeID) {
        try {

            List<OfflineSet> offlineSets = new DatabaseHelper(context).getOfflineSetDao().queryForAll();
            if (offlineSets == null || offlineSets.size() == 0)
                return false;

            for (OfflineSet offlineSet : offlineSets) {
                if (offlineSet.episodeID.equals(episodeID)) {
                    return true;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Same full-table scan as the check above, but it returns the matching row, or null when there
     * is none or on error. Removal uses it to read the stored file name.
     */
    private OfflineSet getOfflineSetFromEpisodeId(Context context, String episodeID) {
        try {
            List<OfflineSet> offlineSets = new DatabaseHelper(context).getOfflineSetDao().queryForAll();
            if (offlineSets == null || offlineSets.size() == 0)
                return null;

            for (OfflineSet offlineSet : offlineSets) {
                if (offlineSet.episodeID.equals(episodeID)) {
                    return offlineSet;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    List<OfflineSet> getAllOfflineSetsFromDatabase(Context context) {

        try {
            QueryBuilder<OfflineSet, Integer> qb = new DatabaseHelper(context).getOfflineSetDao().queryBuilder();

            // The column name must match the database column exactly; true sorts ascending by
            // title.
            qb.orderBy("songtitle", true);

            List<OfflineSet> offlineSetList = qb.query();

            // Each returned set is marked as not a radio stream and its stream URL is cleared, so
            // callers treat it as local playback.
            if (offlineSetList != null) {
                for (int i = 0; i < offlineSetList.size(); i++) {
                    offlineSetList.get(i).isRadioStream = false;
                    offlineSetList.get(i).episodeStreamUrl = null;
                }
            }
            return offlineSetList;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the query throws. A table with no rows returns an empty list instead.
        return null;

    }


    public void addThisEpisodeToOfflineSets(Context context, OfflineSet offlineSet) {


        try {
            // The save runs first. If it throws, the download request is skipped and the exception
            // is only printed.
            new DatabaseHelper(context).getOfflineSetDao().createOrUpdate(offlineSet);
            FriskyDownloadManager.getInstance().getDownloadUrlAndSaveForOfflineUse(context, offlineSet);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * updating ur url in the database
     */


    void updateEpisodesOfflineUrl(Context context, OfflineSet offlineSet) {


        try {
            // The status tells whether the row was inserted or updated, based on the object's id.
            Dao.CreateOrUpdateStatus status = new DatabaseHelper(context).getOfflineSetDao().createOrUpdate(offlineSet);

            if (status.isUpdated()) {
                Logger.log(TAG, "Item Updated");
            } else if (status.isCreated()) {
                Logger.log(TAG, "Item Created");
            }
            Logger.log("No of lines changed = " + status.getNumLinesChanged());


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public void removeAllCanceledDownloads(Context context) {
        try {
            List<OfflineSet> offlineSets = new DatabaseHelper(context).getOfflineSetDao().queryForAll();
            for (OfflineSet offlineSet : offlineSets) {
                //any item fileNameSaved cannot be null
                if (offlineSet.fileNameSaved == null) {
                    Logger.log(TAG, "File name saved is null for episode " + offlineSet.songTitle);

                    // A download that is still running will later fill in the file name, so its
                    // row is kept.
                    if (FriskyDownloadManager.getInstance().checkIfThisEpisodesDownloadIsInProgress(offlineSet.episodeID)) {
                        Logger.log(TAG, "Episode download is in progress so dont need to delete this");
                    } else {
                        Logger.log(TAG, "Download is not in progress so delete this episode from Offlineset");
                        removehisEpisodeFromOfflineSets(context, offlineSet);
                    }


                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs in order: cancel any download, delete the file, then delete the row. If no stored row
     * matches, the file step fails inside its try and only the row delete runs.
     */
    public void removehisEpisodeFromOfflineSets(Context context, OfflineSet offlineSet) {
        //first cancel any dowlaod if in progress

        FriskyDownloadManager.getInstance().cancelDownLoadForEpisode(offlineSet);

        //delete any file if exist
        OfflineSet offlineSetToDelete = getOfflineSetFromEpisodeId(context, offlineSet.episodeID);
        try {

            String fileName = offlineSetToDelete.fileNameAndExtension;
            Logger.log(TAG, "FileName to delete " + fileName);
            // The file is resolved by name inside the app's private files directory. Its delete
            // result is logged, not checked.
            File fileToDelete = new File(context.getFilesDir(), fileName);
            if (fileToDelete.exists()) {
                Logger.log(TAG, "fileToDelete exist at path " + fileToDelete);
            } else {
                Logger.log(TAG, "fileToDelete Not exist at path " + fileToDelete);
            }
            boolean deleted = fileToDelete.delete();
            Logger.log(TAG, "File deleted status = " + deleted);

        } catch (Exception e) {
            e.printStackTrace();
        }


        //delete the row from database
        try {
            // Deletes by the id of the object passed in, using the shared helper instance.
            int deletedStatus = DatabaseHelper.getInstance(context).getOfflineSetDao().delete(offlineSet);
            Logger.log(TAG, "OfflineSet row affected = " + deletedStatus);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
