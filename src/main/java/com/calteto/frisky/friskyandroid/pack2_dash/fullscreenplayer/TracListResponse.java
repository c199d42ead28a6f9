package com.calteto.frisky.friskyandroid.pack2_dash.fullscreenplayer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the track-list reply, {"data":{"items":[{"episode":{..., "track_list":[...]}}]}};
 * only the track list of the first item is read.
 */
public class TracListResponse {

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

            public class Episode {

                /**
                 * Stays null when the reply has no track_list.
                 */
                @Expose
                @SerializedName("track_list")
                public String[] trackList = null;
            }
        }
    }
}
