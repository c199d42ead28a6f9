/*
 * Holds one playable episode or radio stream and maps it to a row of an ORMLite table, with the
 * episode ID as primary key. Each constructor fills the fields from a different server response
 * type, and every one starts in the STOPPED state. The playback state, the stream URL and the two
 * stop flags have no column annotation, so they live only in memory. updateStateTo changes the
 * state after construction.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RadioItem;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RecentlyAddedRes;
import com.calteto.frisky.friskyandroid.pack2_dash.favorites.FavoriteItemRes;
import com.calteto.frisky.friskyandroid.pack2_dash.search.SearchApiResponse;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

@DatabaseTable(tableName = FriskyMusicItem.TABLE_NAME_FRISKYMUSICITEM)
public class FriskyMusicItem {
    public static final String TABLE_NAME_FRISKYMUSICITEM = "friskymusicitem";
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_CHANNEL_NAME = "channelname";
    public static final String FIELD_NAME_SONG_TITLE = "songtitle";
    public static final String FIELD_NAME_ARTIST_NAME = "artistname";
    public static final String FIELD_NAME_IMAGE_URL = "imageurl";
    public static final String FIELD_NAME_PROCESSED_DATE = "processeddate";
    public static final String FIELD_NAME_DATE = "date";
    public static final String FIELD_NAME_AIR_START = "airstart";
    public static final String FIELD_NAME_URL_TO_SHARE = "urltoshare";
    public static final String FIELD_NAME_IS_RADIO_STREAM = "isradiostream";
    public static final String FIELD_NAME_TRACK_LIST = "tracklist";
    public static final String FIELD_NAME_FILE_NAME_SAVED = "filenamesaved";
    public static final String FIELD_NAME_FILE_NAME_AND_EXTENSION = "filenameandextension";

    @DatabaseField(columnName = FIELD_NAME_IS_RADIO_STREAM)
    public boolean isRadioStream=false;
    /**
     * Defaults to "FRISKY"; only the RadioItem and channel-name constructors overwrite it.
     */
    @DatabaseField(columnName = FIELD_NAME_CHANNEL_NAME)
    public String channelName="FRISKY";
    /**
     * The episode ID is the primary key, so a second item saved with the same ID targets the same
     * row.
     */
    @DatabaseField(columnName = FIELD_NAME_ID, id = true)
    public String episodeID;
    /**
     * Stored as one serialized value of the whole array; null when the source response gives no
     * track list.
     */
    @DatabaseField(columnName = FIELD_NAME_TRACK_LIST, dataType = DataType.SERIALIZABLE)
    public String[] trackList = null;
    @DatabaseField(columnName = FIELD_NAME_FILE_NAME_SAVED)
    public String fileNameSaved;//this will be name of downloaded files.
    @DatabaseField(columnName = FIELD_NAME_FILE_NAME_AND_EXTENSION)
    public String fileNameAndExtension;

    /**
     * Not annotated, so it is not stored and is STOPPED again whenever an item is built or loaded.
     */
    public AudioStreamingState episodeStreamingState = AudioStreamingState.STOPPED;

    /**
     * In memory only; the favorite, search and channel-name constructors leave it null, so those
     * items carry no stream URL.
     */
    public String episodeStreamUrl;

    @DatabaseField(columnName = FIELD_NAME_SONG_TITLE)
    public String songTitle;
    @DatabaseField(columnName = FIELD_NAME_ARTIST_NAME)
    public String artistName;
    @DatabaseField(columnName = FIELD_NAME_IMAGE_URL)
    public String imageUrl;
    @DatabaseField(columnName = FIELD_NAME_PROCESSED_DATE)
    public String mProcessedDate;
    @DatabaseField(columnName = FIELD_NAME_DATE)
    public String date;
    @DatabaseField(columnName = FIELD_NAME_AIR_START)
    public String airStart;
    @DatabaseField(columnName = FIELD_NAME_URL_TO_SHARE)
    public String fullUrlForShare;

    /**
     * In-memory flags that start false; none of the constructors change them.
     */
    public boolean isMusicItemStoppedBecauseOfInternet = false;

    public boolean wasThisEpisodeStoppedFromNotification = false;

    public FriskyMusicItem() {
        //empty constructor
    }

    /**
     * Builds a radio-stream item; the date comes from the item's processed date and the track list
     * is taken as is.
     */
    public FriskyMusicItem(RadioItem radioItem) {
        // If a nested object such as show, episode or occurrenceAlbumArt is null, the exception is
        // printed and the item keeps only the fields assigned before that point.
        try {
            isRadioStream = true;
            channelName = radioItem.station;
            episodeStreamingState = AudioStreamingState.STOPPED;
            songTitle = radioItem.show.title;
            date = radioItem.mProcessedDate;
            episodeStreamUrl = radioItem.mStreamingUrl;
            episodeID = radioItem.episode.id;
            airStart = radioItem.episode.airStart;
            imageUrl = radioItem.episode.occurrenceAlbumArt.url;
            artistName = radioItem.episode.artistTitle;
            fullUrlForShare = radioItem.episode.fullUrl;
            trackList = radioItem.episode.trackList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an on-demand episode item that, unlike the favorite and search versions, does receive
     * a stream URL and a track list.
     */
    public FriskyMusicItem(RecentlyAddedRes.Data.EpisodeItem episodeItem) {
        try {
            isRadioStream = false;
            episodeStreamingState = AudioStreamingState.STOPPED;
            episodeID = episodeItem.episode.id;
            episodeStreamUrl = episodeItem.mStreamingUrl;

            songTitle = episodeItem.episode.showTitle;
            artistName = episodeItem.episode.artistTitle;
            date = episodeItem.episode.mProcessedDate;
            imageUrl = episodeItem.episode.occurrenceAlbumArt.url;
            airStart = episodeItem.episode.airStart;
            fullUrlForShare = episodeItem.episode.fullUrl;
            trackList = episodeItem.episode.trackList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an item from a favorites entry; the response gives no stream URL or track list, so
     * both are null, and the display date is reformatted from airStart.
     */
    public FriskyMusicItem(FavoriteItemRes.Data.Item favEpisodeObject) {
        try {
            isRadioStream = false;
            episodeStreamingState = AudioStreamingState.STOPPED;
            episodeID = favEpisodeObject.episode.id;
            songTitle = favEpisodeObject.episode.showTitle;
            artistName = favEpisodeObject.episode.artistTitle;
            imageUrl = favEpisodeObject.episode.occurrenceAlbumArt.url;
            airStart = favEpisodeObject.episode.airStart;
            fullUrlForShare = favEpisodeObject.episode.fullUrl;
            trackList = null;
            episodeStreamUrl = null;
            date = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", favEpisodeObject.episode.airStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FriskyMusicItem(SearchApiResponse.Data.Episode item) {
        try {
            isRadioStream = false;
            episodeStreamingState = AudioStreamingState.STOPPED;
            episodeID = item.episode.id;
            songTitle = item.episode.showTitle;
            artistName = item.episode.artistTitle;
            // Search results may lack album art, so imageUrl stays null instead of the exception
            // skipping every field after it.
            if (item.episode.occurrenceAlbumArt!=null)
                imageUrl = item.episode.occurrenceAlbumArt.url;
            airStart = item.episode.airStart;
            fullUrlForShare = item.episode.fullUrl;
            trackList = null;
            episodeStreamUrl = null;
            date = Utilities.formatDateFromString("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", item.episode.airStart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a bare radio item for a chosen channel; every other field keeps its default, so the
     * episode ID key column is null.
     */
    public FriskyMusicItem(String selectedRadioChannelName) {
        try {
            channelName = selectedRadioChannelName;
            episodeStreamingState = AudioStreamingState.STOPPED;
            isRadioStream = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateStateTo(AudioStreamingState state) {
        episodeStreamingState = state;
    }

}
