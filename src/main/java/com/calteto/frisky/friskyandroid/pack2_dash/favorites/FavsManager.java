/*
 * Mirrors the user's favourites between a local ORMLite table and the server. Adding or removing
 * writes the local table first; sendOrQueueFavChange then either sends the change at once,
 * clearing any queued change for that episode, or stores it in the pending table.
 * synckOfflineDataWithServer sends the queued rows and deletes each one only after the server
 * accepts it. getAllTheUsersFavAndAddToDatabase replaces the local table with the server's list
 * while letting queued changes override it. The singleton holds no fields; each method opens its
 * own DatabaseHelper, and every server reply arrives through a NetworkingHelper callback.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.favorites;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.AddToFavsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.BaseApiRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.DeleteFavRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.GetUserFavRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.pack2_dash.models.PendingRequestItem;
import com.calteto.frisky.friskyandroid.util.others.DatabaseHelper;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Keeps the user's favourites: the local copy is the {@link FriskyMusicItem} table, the server copy
 * is reached with the user's token. A change made while offline is queued as a
 * {@link PendingRequestItem} (favoriteStatus true = add, false = remove) and sent by
 * {@link #synckOfflineDataWithServer(Context)}.
 */
public class FavsManager {

    private static final String TAG = "FavsManager";

    /**
     * Created eagerly, and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static final FavsManager ourInstance = new FavsManager();

    public static FavsManager getInstance() {
        return ourInstance;
    }

    private FavsManager() {
    }

    /**
     * Fetches the user's favourites from the server and makes them the local favourites table.
     * Changes still queued for the server are newer than that list, so a queued add keeps its row
     * and a queued remove keeps the episode out. Changes queued when the list is asked for count
     * too, as synckOfflineDataWithServer may send and unqueue them before the list arrives.
     */
    public void getAllTheUsersFavAndAddToDatabase(final Context context) {
        // Without a token, neither the queue nor the server is touched and the local table stays
        // as it is.
        String token = UserSessionManager.getInstance().getToken(context);
        if (token == null) {
            Logger.log(TAG, "No user token, favourites not fetched");
            return;
        }
        // This is a snapshot of the queue taken when the request is made. If the read fails it
        // stays empty, and only the rows still queued when the reply arrives are applied.
        final List<PendingRequestItem> pendingAtRequest = new ArrayList<>();
        try {
            pendingAtRequest.addAll(new DatabaseHelper(context).getPendingRequestItemsDao().queryForAll());
        } catch (Exception e) {
            e.printStackTrace();
        }

        new NetworkingHelper(new GetUserFavRequest(context, token)) {
            @Override
            public void serverResponseFromApi(ApiResponse response) {
                // A failed or unparsable reply leaves the local table untouched.
                if (response.isSucess) {
                    FavoriteItemRes favoriteItemRes = MyJsonParser.parseClass(response.jsonResponse, FavoriteItemRes.class);
                    if (favoriteItemRes != null && favoriteItemRes.data != null && favoriteItemRes.data.items != null) {
                        List<FriskyMusicItem> usersFavs = new ArrayList<>();
                        for (FavoriteItemRes.Data.Item item : favoriteItemRes.data.items) {
                            FriskyMusicItem friskyMusicItem = new FriskyMusicItem(item);
                            // An item without an episode id cannot be stored (it is the table key).
                            if (friskyMusicItem.episodeID != null) {
                                usersFavs.add(friskyMusicItem);
                            }
                        }
                        replaceUsersFavDatabase(context, usersFavs, pendingAtRequest);
                    } else {
                        Logger.log(TAG, "Favourites response could not be parsed");
                    }
                } else {
                    Logger.log(TAG, response.errorMessageToDisplay);
                }
            }
        };
    }

    /**
     * Runs in one transaction, so an exception rolls back every delete and write and the old table
     * remains. Example: local favourites are A and B, the server returns B and C, and the queue
     * holds add A and remove C. A is kept, B is deleted and then stored again, and C is skipped,
     * so the table ends as A and B.
     */
    private void replaceUsersFavDatabase(Context context, final List<FriskyMusicItem> usersFavs, final List<PendingRequestItem> pendingAtRequest) {
        try {
            DatabaseHelper databaseHelper = new DatabaseHelper(context);
            final Dao<FriskyMusicItem, Integer> favDao = databaseHelper.getFavMusicItemDao();
            final Dao<PendingRequestItem, Integer> pendingDao = databaseHelper.getPendingRequestItemsDao();

            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    Set<String> pendingAdds = new HashSet<>();
                    Set<String> pendingRemoves = new HashSet<>();
                    // The snapshot and the current queue are merged; a duplicate row is harmless
                    // because sets are used. If an episode shows up both as an add and as a
                    // remove, its local row is kept and the server's row is not stored.
                    List<PendingRequestItem> pending = new ArrayList<>(pendingAtRequest);
                    pending.addAll(pendingDao.queryForAll());
                    for (PendingRequestItem pendingRequestItem : pending) {
                        if (pendingRequestItem.favoriteStatus)
                            pendingAdds.add(pendingRequestItem.episodeId);
                        else
                            pendingRemoves.add(pendingRequestItem.episodeId);
                    }

                    int deleted = 0;
                    for (FriskyMusicItem localFav : favDao.queryForAll()) {
                        if (!pendingAdds.contains(localFav.episodeID)) {
                            // Counts the rows that delete reports as removed.
                            deleted += favDao.delete(localFav);
                        }
                    }

                    int stored = 0;
                    for (FriskyMusicItem fav : usersFavs) {
                        if (!pendingRemoves.contains(fav.episodeID)) {
                            // createOrUpdate is keyed by the episode id, so a server row replaces
                            // the local row with the same id instead of duplicating it.
                            stored += favDao.createOrUpdate(fav).getNumLinesChanged();
                        }
                    }
                    Logger.log(TAG, "Favourites replaced: removed " + deleted + ", stored " + stored);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every queued favourite change to the server; a change is dropped from the queue once
     * the server accepted it.
     */
    public void synckOfflineDataWithServer(final Context context) {
        String token = UserSessionManager.getInstance().getToken(context);
        if (token == null) {
            Logger.log(TAG, "No user token, pending favourites not sent");
            return;
        }

        List<PendingRequestItem> pendingRequestItems;
        try {
            // If the queue cannot be read, nothing is sent.
            pendingRequestItems = new DatabaseHelper(context).getPendingRequestItemsDao().queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // One request is made per queued row, each with the token read above.
        for (final PendingRequestItem pendingRequestItem : pendingRequestItems) {
            BaseApiRequest request;
            if (pendingRequestItem.favoriteStatus)
                request = new AddToFavsRequest(context, pendingRequestItem.episodeId, token);
            else
                request = new DeleteFavRequest(context, pendingRequestItem.episodeId, token);

            new NetworkingHelper(request) {
                @Override
                public void serverResponseFromApi(ApiResponse response) {
                    if (response.isSucess) {
                        // Runs only for an accepted change, so the queue row is kept until the
                        // server has taken it.
                        deleteSentPendingRequestItem(context, pendingRequestItem);
                    } else {
                        // The row stays queued and is sent again on the next sync.
                        Logger.log(TAG, "Pending favourite change not sent for " + pendingRequestItem.episodeId);
                    }
                }
            };
        }
    }

    /**
     * Deletes the queued row only if it still holds the change that was sent, so a newer change to
     * the same episode made meanwhile stays queued.
     */
    private void deleteSentPendingRequestItem(Context context, PendingRequestItem sentItem) {
        try {
            DeleteBuilder<PendingRequestItem, Integer> deleteBuilder = new DatabaseHelper(context).getPendingRequestItemsDao().deleteBuilder();
            // Both the episode id and the direction must match. Example: an add for E is sent,
            // then E is removed while offline, so the queued row becomes (E, false); this delete
            // looks for (E, true), matches nothing, and the remove stays queued.
            deleteBuilder.where().eq(PendingRequestItem.FIELD_NAME_ID, new SelectArg(sentItem.episodeId))
                    .and().eq(PendingRequestItem.FIELD_NAME_FAV_STATUS, new SelectArg(sentItem.favoriteStatus));
            int deleted = deleteBuilder.delete();
            Logger.log(TAG, "Pending request rows deleted = " + deleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's favourites as stored locally, in a mutable list (empty when there are none or the
     * read fails). Rows read back are episodes to be fetched again, never live streams.
     */
    public List<FriskyMusicItem> getAllTheUsersFavFromDatabase(Context context) {
        // A new list is returned, so callers may change it without affecting the DAO's result.
        List<FriskyMusicItem> usersFavs = new ArrayList<>();
        try {
            List<FriskyMusicItem> favsFromDatabase = new DatabaseHelper(context).getFavMusicItemDao().queryForAll();
            if (favsFromDatabase != null) {
                for (FriskyMusicItem fav : favsFromDatabase) {
                    // Reset on the objects in memory only; the stored rows are not rewritten.
                    fav.isRadioStream = false;
                    fav.episodeStreamUrl = null;
                    usersFavs.add(fav);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return usersFavs;
    }

    public boolean checkIfThisEpisodeIsInUsersFavDatabase(Context context, String episodeID) {
        // A null id answers false without querying the database.
        if (episodeID == null)
            return false;
        try {
            QueryBuilder<FriskyMusicItem, Integer> qb = new DatabaseHelper(context).getFavMusicItemDao().queryBuilder();
            qb.where().eq(FriskyMusicItem.FIELD_NAME_ID, new SelectArg(episodeID));
            // Any count above zero means it is a favourite. A query error falls through to false.
            return qb.countOf() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void addThisEpisodeToUsersFavDatabase(Context context, FriskyMusicItem friskyMusicItem) {
        // A null item or id leaves both the table and the server untouched.
        if (friskyMusicItem == null || friskyMusicItem.episodeID == null)
            return;
        try {
            Dao.CreateOrUpdateStatus status = new DatabaseHelper(context).getFavMusicItemDao().createOrUpdate(friskyMusicItem);
            Logger.log(TAG, "Favourite rows changed = " + status.getNumLinesChanged());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the try block, so the change is sent or queued even when the local write
        // threw.
        sendOrQueueFavChange(context, friskyMusicItem.episodeID, true);
    }

    public void removehisEpisodeFromUsersFavDatabase(Context context, FriskyMusicItem friskyMusicItem) {
        if (friskyMusicItem == null || friskyMusicItem.episodeID == null)
            return;
        try {
            // The delete matches on the episode id column, so every local row with that id is
            // removed.
            DeleteBuilder<FriskyMusicItem, Integer> deleteBuilder = new DatabaseHelper(context).getFavMusicItemDao().deleteBuilder();
            deleteBuilder.where().eq(FriskyMusicItem.FIELD_NAME_ID, new SelectArg(friskyMusicItem.episodeID));
            int deleted = deleteBuilder.delete();
            Logger.log(TAG, "Favourite rows deleted = " + deleted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendOrQueueFavChange(context, friskyMusicItem.episodeID, false);
    }

    /**
     * Online, the change goes to the server now and replaces any older queued change for the same
     * episode; offline, it is queued (one row per episode, the newest change wins).
     */
    private void sendOrQueueFavChange(Context context, final String episodeId, final boolean isAdd) {
        String token = UserSessionManager.getInstance().getToken(context);
        try {
            Dao<PendingRequestItem, Integer> pendingDao = new DatabaseHelper(context).getPendingRequestItemsDao();

            // Sending needs both a token and a network connection; if either is missing, the
            // change is queued.
            if (token != null && Utilities.isNetworkConnected(context)) {
                DeleteBuilder<PendingRequestItem, Integer> deleteBuilder = pendingDao.deleteBuilder();
                // Every queued row for this episode is removed, whatever its direction, because
                // the change being sent now is newer.
                deleteBuilder.where().eq(PendingRequestItem.FIELD_NAME_ID, new SelectArg(episodeId));
                deleteBuilder.delete();

                BaseApiRequest request;
                if (isAdd)
                    request = new AddToFavsRequest(context, episodeId, token);
                else
                    request = new DeleteFavRequest(context, episodeId, token);

                new NetworkingHelper(request) {
                    @Override
                    public void serverResponseFromApi(ApiResponse response) {
                        if (response.isSucess) {
                            Logger.log(TAG, (isAdd ? "Added to" : "Removed from") + " server favourites: " + episodeId);
                        } else {
                            Logger.log(TAG, response.errorMessageToDisplay);
                        }
                    }
                };
            } else {
                // Example: while offline, adding E and then removing it leaves the single row (E,
                // false).
                pendingDao.createOrUpdate(new PendingRequestItem(episodeId, isAdd));
                Logger.log(TAG, "Favourite change queued for " + episodeId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
