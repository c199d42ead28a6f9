/*
 * Represents a downloaded episode as an ORMLite row in the offlineset table, built from an
 * existing music item by copying its fields one by one. Only intermediateFilePath carries its own
 * column annotation here; downloadPercentage has none, so ORMLite does not store it and its value
 * lives only in memory, set from download progress events.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.offline_sets;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;

@DatabaseTable(tableName = OfflineSet.TABLE_NAME_OFFLINE_SET)
public class OfflineSet extends FriskyMusicItem {

    public static final String INTERMEDIATE_FILE_PATH = "intermediatepath";

    public int downloadPercentage = 0;

    @DatabaseField(columnName = OfflineSet.INTERMEDIATE_FILE_PATH)
    public String intermediateFilePath;

    static final String TABLE_NAME_OFFLINE_SET = "offlineset";

    public OfflineSet() {
    }

    /**
     * Copies field by field by plain assignment, so trackList and any other object fields are
     * shared with the source item rather than duplicated; intermediateFilePath is not copied and
     * stays null.
     */
    public OfflineSet(FriskyMusicItem episode) {
        this.downloadPercentage = 0;
        airStart = episode.airStart;
        episodeID = episode.episodeID;
        artistName = episode.artistName;

        channelName = episode.channelName;
        date = episode.date;
        episodeStreamingState = episode.episodeStreamingState;
        episodeStreamUrl = episode.episodeStreamUrl;

        fullUrlForShare = episode.fullUrlForShare;
        isMusicItemStoppedBecauseOfInternet = episode.isMusicItemStoppedBecauseOfInternet;
        isRadioStream = episode.isRadioStream;
        imageUrl = episode.imageUrl;
        mProcessedDate = episode.mProcessedDate;

        songTitle = episode.songTitle;
        fileNameSaved = episode.fileNameSaved;
        fileNameAndExtension = episode.fileNameAndExtension;
        trackList = episode.trackList;

    }


}
