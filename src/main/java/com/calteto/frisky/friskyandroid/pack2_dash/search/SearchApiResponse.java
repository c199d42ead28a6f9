/*
 * Gson model of the search API's JSON reply. The top level holds a status and an href, and under
 * data sits a list of wrappers, each holding one Episode_ with flat episode, artist, show and
 * occurrence fields. SearchFragment parses the reply into this class and turns each Episode
 * wrapper into a FriskyMusicItem. Every field is public and nullable: a key absent from the JSON
 * leaves its field null, and an absent list key leaves the list at its null default.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchApiResponse {

    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("href")
    @Expose
    public String href;
    /**
     * processSearchApiResponse reads data.episodes directly. When data or episodes is missing, the
     * resulting exception is caught there after the list has already been cleared.
     */
    @SerializedName("data")
    @Expose
    public Data data;

    /**
     * A non-static inner class, so each instance is tied to an enclosing SearchApiResponse; Gson
     * creates it while filling the data field.
     */
    public class Data {

        /**
         * The order is kept as received, and SearchFragment shows the results in this same order.
         */
        @SerializedName("episodes")
        @Expose
        public List<Episode> episodes = null;

        /**
         * Wrapper level that mirrors the JSON: each array element is an object whose episode key
         * holds the actual fields.
         */
        public class Episode {

            @SerializedName("episode")
            @Expose
            public Episode_ episode;

            /**
             * Named Episode_ because Java forbids a nested class from reusing the name of its
             * enclosing class.
             */
            public class Episode_ {

                /**
                 * Kept as a String exactly as sent; no numeric parsing happens here.
                 */
                @SerializedName("id")
                @Expose
                public String id;
                @SerializedName("title")
                @Expose
                public String title;
                @SerializedName("url")
                @Expose
                public String url;
                @SerializedName("full_url")
                @Expose
                public String fullUrl;
                /**
                 * Air start and end are plain strings; any date parsing is left to the code that
                 * reads them.
                 */
                @SerializedName("air_start")
                @Expose
                public String airStart;
                @SerializedName("air_end")
                @Expose
                public String airEnd;
                /**
                 * Also a String, so any arithmetic on the duration needs explicit parsing first.
                 */
                @SerializedName("duration")
                @Expose
                public String duration;
                @SerializedName("episode_status")
                @Expose
                public String episodeStatus;
                @SerializedName("included_as")
                @Expose
                public String includedAs;
                @SerializedName("reach")
                @Expose
                public String reach;
                /**
                 * A String rather than a boolean, so its accepted values are whatever the server
                 * emits, and any check must compare the text.
                 */
                @SerializedName("allow_playing")
                @Expose
                public String allowPlaying;
                @SerializedName("artist_id")
                @Expose
                public String artistId;
                @SerializedName("artist_title")
                @Expose
                public String artistTitle;
                @SerializedName("artist_url")
                @Expose
                public String artistUrl;
                @SerializedName("artist_biography")
                @Expose
                public String artistBiography;
                @SerializedName("artist_facebook_url")
                @Expose
                public String artistFacebookUrl;
                @SerializedName("artist_status")
                @Expose
                public String artistStatus;
                @SerializedName("artist_myspace_url")
                @Expose
                public String artistMyspaceUrl;
                @SerializedName("artist_musical_influences")
                @Expose
                public String artistMusicalInfluences;
                @SerializedName("artist_home_city")
                @Expose
                public String artistHomeCity;
                @SerializedName("artist_favorite_venues")
                @Expose
                public String artistFavoriteVenues;
                @SerializedName("artist_residency")
                @Expose
                public String artistResidency;
                @SerializedName("artist_twitter_url")
                @Expose
                public String artistTwitterUrl;
                @SerializedName("artist_genre")
                @Expose
                public String artistGenre;
                @SerializedName("artist_website_url")
                @Expose
                public String artistWebsiteUrl;
                @SerializedName("show_artist_id")
                @Expose
                public String showArtistId;
                @SerializedName("show_channel_title")
                @Expose
                public String showChannelTitle;
                @SerializedName("show_title")
                @Expose
                public String showTitle;
                @SerializedName("show_location")
                @Expose
                public String showLocation;
                @SerializedName("show_summary")
                @Expose
                public String showSummary;
                @SerializedName("show_status")
                @Expose
                public String showStatus;
                @SerializedName("show_type")
                @Expose
                public String showType;
                @SerializedName("show_genre")
                @Expose
                public String showGenre;
                @SerializedName("show_url")
                @Expose
                public String showUrl;
                @SerializedName("show_id")
                @Expose
                public String showId;
                @SerializedName("occurrence_id")
                @Expose
                public String occurrenceId;
                @SerializedName("occurrence_artist_id")
                @Expose
                public String occurrenceArtistId;
                @SerializedName("occurrence_location")
                @Expose
                public String occurrenceLocation;
                @SerializedName("occurrence_summary")
                @Expose
                public String occurrenceSummary;
                @SerializedName("occurrence_type")
                @Expose
                public String occurrenceType;
                @SerializedName("occurrence_genre")
                @Expose
                public String occurrenceGenre;
                @SerializedName("occurrence_url")
                @Expose
                public String occurrenceUrl;
                @SerializedName("occurrence_full_url")
                @Expose
                public String occurrenceFullUrl;
                @SerializedName("occurrence_title")
                @Expose
                public String occurrenceTitle;
                @SerializedName("occurrence_status")
                @Expose
                public String occurrenceStatus;
                /**
                 * A nested object in the JSON, mapped to OccurrenceAlbumArt; it is null when the
                 * key is missing.
                 */
                @SerializedName("occurrence_album_art")
                @Expose
                public OccurrenceAlbumArt occurrenceAlbumArt;
                /**
                 * Declared as List<Object>, so Gson fills it with generic maps, lists, strings,
                 * numbers or booleans rather than typed track objects.
                 */
                @SerializedName("track_list")
                @Expose
                public List<Object> trackList = null;
                /**
                 * A JSON array of strings, separate from the single artist_genre, show_genre and
                 * occurrence_genre strings above.
                 */
                @SerializedName("genre")
                @Expose
                public List<String> genre = null;

                /**
                 * Only the url key of the album art object is mapped; Gson ignores any other keys
                 * in it.
                 */
                public class OccurrenceAlbumArt {

                    @SerializedName("url")
                    @Expose
                    public String url;

                }
            }
        }
    }
}
