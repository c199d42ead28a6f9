/*
 * Gson reads the favourites reply into nested inner classes that follow the JSON nesting: data
 * holds items, each item wraps one episode, and each episode carries its id, titles, air start,
 * full URL and an album-art object with a url. Every value is kept as the string the server sent,
 * and the fields are only read.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.favorites;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the user's favourites, {"data":{"items":[{"episode":{...}}, ...]}}. items stays
 * null when the reply has none, for example when the token was refused.
 */
public class FavoriteItemRes {

    @Expose
    @SerializedName("data")
    public Data data;

    public class Data {

        @Expose
        @SerializedName("items")
        public List<Item> items = null;

        public class Item {

            @Expose
            @SerializedName("episode")
            public Episode episode;

            /**
             * id is the value FavsManager needs in order to store an item locally; items that lack
             * one are skipped there.
             */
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

                @Expose
                @SerializedName("full_url")
                public String fullUrl;

                /**
                 * The album art arrives as a nested object rather than a plain string, so its url
                 * has a class of its own.
                 */
                public class OccurrenceAlbumArt {

                    @Expose
                    @SerializedName("url")
                    public String url;
                }
            }
        }
    }
}
