/*
 * Gson model of a page of recently added episodes, with next and prev links for paging. Each
 * episode carries artist, show title, air start, artwork and links from JSON, plus UI flags and
 * derived strings that are set outside parsing.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecentlyAddedRes {

    @Expose
    public Data data;

    @Expose
    @SerializedName("links")
    public Links links;

    public class Data {
        public ArrayList<EpisodeItem> episodeItemArrayList=null;

        public class EpisodeItem {

            @Expose
            @SerializedName("episode")
            public Episode episode;

            public String mStreamingUrl;


            public class Episode {

                @Expose
                @SerializedName("id")
                public String id;

                @Expose
                @SerializedName("artist_title")
                public String artistTitle;

                @Expose
                @SerializedName("show_title")
                public String showTitle;

                @Expose
                @SerializedName("occurrence_album_art")
                public OccurrenceAlbumArt occurrenceAlbumArt;

                @Expose
                @SerializedName("air_start")
                public String airStart;

                /**
                 * Not read from JSON; both are set outside parsing.
                 */
                public String mProcessedDate;
                public String validPlayBackUrl;

                @Expose
                @SerializedName("full_url")
                public String fullUrl;

                @Expose
                @SerializedName("track_list")
                public String[] trackList=null;

                /**
                 * Per-item UI state; both stay false until something sets them.
                 */
                public boolean mShowProgressDialog=false;
                public boolean mIsPlaying=false;

                public class OccurrenceAlbumArt {

                    @Expose
                    @SerializedName("url")
                    public String url;

                }
            }

        }
    }

    public class Links{

        @Expose
        @SerializedName("next")
        public String next;

        /**
         * Each link is null when its key is absent from the reply.
         */
        @Expose
        @SerializedName("prev")
        public String prev;
    }
}
