/*
 * Gson model of a station and its server list, with a picker that chooses which stream URL to play
 * by a fixed format preference.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RadioStation {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("servers")
    public Servers servers;


    /**
     * Server titles matched exactly, in this order of preference, by getRadioUrl.
     */
    private static final String RADIO_STREAM_1 = "128K MP3";
    private static final String RADIO_STREAM_2 = "128K AAC+";
    private static final String RADIO_STREAM_3 = "48K AAC+";

    /**
     * Makes up to three passes over the items, one per title, and returns the first URL of the
     * first item with a non-empty url list; returns null when nothing matches. Example: items "48K
     * AAC+" [a], "128K AAC+" [], "128K MP3" [b, c] give b. With the MP3 list empty, the 128K AAC+
     * pass finds only an empty list and the 48K pass returns a.
     */
    public String getRadioUrl() {

        if(servers!=null && servers.items!=null)
        {
            //Trying to get MP3 URL
            for(Servers.Item item : servers.items)
            {
                // Every item needs a title, because equals is called on it.
                if(item.title.equals(RADIO_STREAM_1))
                {
                    if(item.url!=null && item.url.size()>0)
                    {
                        return item.url.get(0);
                    }

                }

            }

            //Trying to get AAC+128K AAC+
            for(Servers.Item item : servers.items)
            {
                if(item.title.equals(RADIO_STREAM_2))
                {
                    if(item.url!=null && item.url.size()>0)
                    {
                        return item.url.get(0);
                    }

                }

            }

            //Trying to get AAC+ 48K AAC+
            for(Servers.Item item : servers.items)
            {
                if(item.title.equals(RADIO_STREAM_3))
                {
                    if(item.url!=null && item.url.size()>0)
                    {
                        return item.url.get(0);
                    }

                }

            }

        }

        return null;
    }

    public class Servers {

        @Expose
        @SerializedName("items")
        public List<Item> items = null;

        public class Item {

            @Expose
            @SerializedName("title")
            public String title;

            @Expose
            @SerializedName("url")
            public List<String> url = null;
        }

    }


}
