/*
 * Gson model of one radio entry: its title and station, the show it belongs to, and the current
 * episode with artist, airing times, artwork, links and track list. mStreamingUrl and
 * mProcessedDate carry no annotations, so a Gson instance that requires @Expose leaves them for
 * other code to set.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RadioItem {

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("station")
    public String station;

    @Expose
    @SerializedName("show")
    public Show show;
    
    @Expose
    @SerializedName("episode")
    public Episode episode;

    public String mStreamingUrl;
    public String mProcessedDate;

    public class Show {

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("title")
        public String title;


        @Expose
        @SerializedName("url")
        public String url;

    }

    public class Episode {

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("artist_title")
        public String artistTitle;

        @Expose
        @SerializedName("title")
        public String title;

        /**
         * Kept as the raw string from the server; nothing here parses it.
         */
        @Expose
        @SerializedName("duration")
        public String duration;

        @Expose
        @SerializedName("occurrence_album_art")
        public OccurrenceAlbumArt occurrenceAlbumArt;

        @Expose
        @SerializedName("url")
        public String url;

        /**
         * Air start and end also stay raw strings, unparsed.
         */
        @Expose
        @SerializedName("air_start")
        public String airStart;

        @Expose
        @SerializedName("air_end")
        public String airEnd;

        @Expose
        @SerializedName("full_url")
        public String fullUrl;

        /**
         * Stays null when the reply has no track_list key.
         */
        @Expose
        @SerializedName("track_list")
        public String[] trackList=null;

        public class OccurrenceAlbumArt {

            @Expose
            @SerializedName("url")
            public String url;
        }
    }
}
