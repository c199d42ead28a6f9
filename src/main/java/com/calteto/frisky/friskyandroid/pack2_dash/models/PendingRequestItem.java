/*
 * Records one favorite-status change for an episode. The episode ID is the primary key, so each
 * episode has at most one row, and that row holds the favorite status that goes with it.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = PendingRequestItem.TABLE_NAME_PENDING_REQUEST_ITEM)
public class PendingRequestItem {
    public static final String TABLE_NAME_PENDING_REQUEST_ITEM = "pendingrequestitem";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_FAV_STATUS = "favstatus";

    @DatabaseField(columnName = FIELD_NAME_ID, id = true)
    public String episodeId;
    @DatabaseField(columnName = FIELD_NAME_FAV_STATUS)
    public boolean favoriteStatus;

    public PendingRequestItem() {
        // all persisted classes must define a no-arg constructor with at least package visibility
    }

    /**
     * Sets both persisted columns in one step.
     */
    public PendingRequestItem(String episodeId, boolean favStatus) {
        this.episodeId = episodeId;
        this.favoriteStatus = favStatus;
    }
}
