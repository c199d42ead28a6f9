/*
 * Stores a played episode in the recentlyplayeditem table as a FriskyMusicItem plus the time it
 * was last played, which RecentlyPlayedItemsManager sorts on to list the newest first.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.recentlyplayed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;

import java.util.concurrent.TimeUnit;

@DatabaseTable(tableName = RecentlyPlayedItem.TABLE_NAME_RECENTLY_PLAYED_ITEM)
public class RecentlyPlayedItem extends FriskyMusicItem {
    public static final String TABLE_NAME_RECENTLY_PLAYED_ITEM = "recentlyplayeditem";
    public static final String COLUMN_NAME_LAST_PLAYED_TIME = "timelastplayed";
    /**
     * Whole seconds since the epoch, not milliseconds.
     */
    @DatabaseField(columnName = COLUMN_NAME_LAST_PLAYED_TIME)
    long timeLastPlayed;

    /**
     * No-argument constructor that ORMLite uses to build objects from table rows.
     */
    public RecentlyPlayedItem() {
    }

    /**
     * Copies each listed field of the given item; a null argument throws NullPointerException.
     */
    public RecentlyPlayedItem(FriskyMusicItem friskyMusicItem) {
        airStart = friskyMusicItem.airStart;
        episodeID = friskyMusicItem.episodeID;
        artistName = friskyMusicItem.artistName;
        channelName = friskyMusicItem.channelName;
        date = friskyMusicItem.date;
        episodeStreamingState = friskyMusicItem.episodeStreamingState;
        episodeStreamUrl = friskyMusicItem.episodeStreamUrl;
        fullUrlForShare = friskyMusicItem.fullUrlForShare;
        isMusicItemStoppedBecauseOfInternet = friskyMusicItem.isMusicItemStoppedBecauseOfInternet;
        isRadioStream = friskyMusicItem.isRadioStream;
        imageUrl = friskyMusicItem.imageUrl;
        mProcessedDate = friskyMusicItem.mProcessedDate;
        songTitle = friskyMusicItem.songTitle;
        fileNameSaved = friskyMusicItem.fileNameSaved;
        fileNameAndExtension = friskyMusicItem.fileNameAndExtension;
        // Truncates to whole seconds: 1500000000999 ms becomes 1500000000.
        timeLastPlayed = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }
}
