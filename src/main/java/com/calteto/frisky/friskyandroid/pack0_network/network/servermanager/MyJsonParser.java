package com.calteto.frisky.friskyandroid.pack0_network.network.servermanager;

import com.calteto.frisky.friskyandroid.pack0_network.network.models.RadioItem;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RadioStation;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.RecentlyAddedRes;
import com.calteto.frisky.friskyandroid.pack2_dash.models.FriskyMusicItem;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.Utilities;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON answers of the server (shapes in FriskyApiService) into the app's models.
 * Every method gives null instead of throwing when the JSON cannot be read.
 */
public class MyJsonParser {
    private static final String TAG = "MyJsonParser";

    /**
     * The live channels, in the order the radio grid shows them. Stations and now-playing items
     * are matched by position (Fragment1Radio), so both lists are built in this order, one row
     * per channel, followed by any other channel in the order the server sent it.
     */
    private static final String[] RADIO_CHANNELS = {"frisky", "chill", "deep"};

    private static final String DATE_FORMAT_FROM_SERVER = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT_TO_SHOW = "d MMMM yyyy";

    private static final Gson gson = new Gson();

    public static <T> T parseClass(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            Logger.log(TAG, "parseClass failed for " + cls.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads a PAGE answer, {"data":{"items":[{"episode":{...}}]}, "links":{...}}. Gson fills
     * links; data.items has no Gson name in RecentlyAddedRes, so it is copied here by hand into
     * data.episodeItemArrayList (an empty list when there are no items).
     */
    public static RecentlyAddedRes parseRecentlyAddedAndTrendingMixesRes(String json, Class<RecentlyAddedRes> cls) {
        try {
            // The JSON is read twice. Gson fills the named fields, and the tree below picks out
            // data.items by hand.
            RecentlyAddedRes res = gson.fromJson(json, cls);
            if (res == null) {
                return null;
            }
            // getAsJsonObject throws for a top-level array or primitive; the catch turns that into
            // null.
            JsonObject root = new JsonParser().parse(json).getAsJsonObject();
            JsonObject data = getObject(root, "data");
            // Without a data object, the result keeps whatever Gson set, which may be a null data.
            if (data != null) {
                if (res.data == null) {
                    // Data is an inner class, so it has to be created through res.
                    res.data = res.new Data();
                }
                ArrayList<RecentlyAddedRes.Data.EpisodeItem> episodeItems = new ArrayList<>();
                JsonArray items = getArray(data, "items");
                if (items != null) {
                    for (JsonElement item : items) {
                        // Each item is read on its own. A JSON null item yields null and is
                        // skipped, but an item of the wrong shape throws and makes the whole
                        // result null.
                        RecentlyAddedRes.Data.EpisodeItem episodeItem = gson.fromJson(item, RecentlyAddedRes.Data.EpisodeItem.class);
                        if (episodeItem != null) {
                            if (episodeItem.episode != null) {
                                episodeItem.episode.mProcessedDate = Utilities.formatDateFromString(
                                        DATE_FORMAT_FROM_SERVER, DATE_FORMAT_TO_SHOW, episodeItem.episode.airStart);
                            }
                            episodeItems.add(episodeItem);
                        }
                    }
                }
                // The list is set even when items is missing, so a present data object always ends
                // up with a non-null list.
                res.data.episodeItemArrayList = episodeItems;
            }
            return res;
        } catch (Exception e) {
            Logger.log(TAG, "parseRecentlyAddedAndTrendingMixesRes failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads {"data":{"items":[station, ...]}} into one RadioStation per channel, in the channel
     * order. A channel the server did not list gets a station without servers, so the positions
     * still match the now-playing rows (its getRadioUrl() is null, so nothing plays).
     */
    public static ArrayList<RadioStation> parseRadioStationsResponse(String json) {
        try {
            // getObject and getArray give null for a missing or mistyped node. An answer without
            // data.items therefore gives three bare stations (frisky, chill, deep) rather than an
            // error.
            JsonArray items = getArray(getObject(new JsonParser().parse(json).getAsJsonObject(), "data"), "items");
            List<RadioStation> fromServer = new ArrayList<>();
            if (items != null) {
                for (JsonElement item : items) {
                    RadioStation station = gson.fromJson(item, RadioStation.class);
                    // A station without an id cannot be matched to a channel, so it is dropped.
                    if (station != null && station.id != null) {
                        // Lower-cased so that a station id sent as "Chill" matches the channel
                        // name "chill".
                        station.id = station.id.toLowerCase();
                        fromServer.add(station);
                    }
                }
            }

            ArrayList<RadioStation> radioStations = new ArrayList<>();
            // Example: the server lists only deep and house. The result is frisky (bare), chill
            // (bare), deep, house.
            for (String channel : RADIO_CHANNELS) {
                RadioStation found = null;
                for (RadioStation station : fromServer) {
                    // The first station with a matching id wins. A later duplicate of a known
                    // channel is dropped, because the loop below adds only unknown ids.
                    if (channel.equals(station.id)) {
                        found = station;
                        break;
                    }
                }
                if (found == null) {
                    found = new RadioStation();
                    found.id = channel;
                    found.title = channel;
                }
                radioStations.add(found);
            }
            // Unknown channels follow in server order, duplicates included.
            for (RadioStation station : fromServer) {
                if (!isKnownChannel(station.id)) {
                    radioStations.add(station);
                }
            }
            return radioStations;
        } catch (Exception e) {
            Logger.log(TAG, "parseRadioStationsResponse failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads the now-playing answer {"data":{"items":[radio item, ...]}} into one row per channel.
     */
    public static ArrayList<FriskyMusicItem> parseRadioResponse(String json) {
        return parseNowPlaying(json);
    }

    /**
     * The now-playing WebSocket sends the same JSON as the now-playing request, and the grid
     * replaces its whole list with this one, so it is built the same way.
     */
    public static ArrayList<FriskyMusicItem> parseRadioResponseForSockets(String json) {
        return parseNowPlaying(json);
    }

    /**
     * One FriskyMusicItem per channel, in the channel order: built from the channel's radio item
     * when it has an episode on air, otherwise a bare item holding only the channel name (the
     * grid shows that row as "not available").
     */
    private static ArrayList<FriskyMusicItem> parseNowPlaying(String json) {
        try {
            // A missing or mistyped data.items gives one bare row per channel, not null.
            JsonArray items = getArray(getObject(new JsonParser().parse(json).getAsJsonObject(), "data"), "items");
            List<RadioItem> fromServer = new ArrayList<>();
            if (items != null) {
                for (JsonElement item : items) {
                    RadioItem radioItem = gson.fromJson(item, RadioItem.class);
                    // An item without a station name cannot be matched, so it is dropped.
                    if (radioItem != null && radioItem.station != null) {
                        // The adapters colour and match the rows by the lower-case channel name.
                        radioItem.station = radioItem.station.toLowerCase();
                        if (radioItem.episode != null) {
                            radioItem.mProcessedDate = Utilities.formatDateFromString(
                                    DATE_FORMAT_FROM_SERVER, DATE_FORMAT_TO_SHOW, radioItem.episode.airStart);
                        }
                        fromServer.add(radioItem);
                    }
                }
            }

            ArrayList<FriskyMusicItem> musicItems = new ArrayList<>();
            for (String channel : RADIO_CHANNELS) {
                RadioItem found = null;
                for (RadioItem radioItem : fromServer) {
                    // The first match wins, as for stations; a later item for the same channel is
                    // ignored.
                    if (channel.equals(radioItem.station)) {
                        found = radioItem;
                        break;
                    }
                }
                // found may be null here; toMusicItem then builds the bare row for the channel.
                musicItems.add(toMusicItem(found, channel));
            }
            for (RadioItem radioItem : fromServer) {
                if (!isKnownChannel(radioItem.station)) {
                    // Unknown stations come after the three channels in server order, and they can
                    // be bare rows too.
                    musicItems.add(toMusicItem(radioItem, radioItem.station));
                }
            }
            return musicItems;
        } catch (Exception e) {
            Logger.log(TAG, "parseNowPlaying failed: " + e.getMessage());
            return null;
        }
    }

    private static FriskyMusicItem toMusicItem(RadioItem radioItem, String channel) {
        // An item counts as on air only when it has an episode with an id. Otherwise the row is
        // bare, even if the server sent other data.
        if (radioItem != null && radioItem.episode != null && radioItem.episode.id != null) {
            return new FriskyMusicItem(radioItem);
        }
        return new FriskyMusicItem(channel);
    }

    /**
     * null never matches, because equals is called on the channel names.
     */
    private static boolean isKnownChannel(String name) {
        for (String channel : RADIO_CHANNELS) {
            if (channel.equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject getObject(JsonObject parent, String name) {
        // has() alone is not enough: a JSON null or a value of another type would make
        // getAsJsonObject throw.
        if (parent != null && parent.has(name) && parent.get(name).isJsonObject()) {
            return parent.getAsJsonObject(name);
        }
        return null;
    }

    private static JsonArray getArray(JsonObject parent, String name) {
        if (parent != null && parent.has(name) && parent.get(name).isJsonArray()) {
            return parent.getAsJsonArray(name);
        }
        return null;
    }
}
