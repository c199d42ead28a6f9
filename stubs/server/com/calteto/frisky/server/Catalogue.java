// Stands in for the app's own server (not available): the catalogue of the stand-in FriskyServer,
// read from catalogue.json beside this class (channels, seeded accounts, episodes).
package com.calteto.frisky.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The channels, episodes and seeded accounts of catalogue.json. Channels and episodes are read
 * only; accounts are copied into FriskyServer's own in-memory store.
 */
class Catalogue {

    static class Channel {
        String id;
        String title;
        String genre;
        int toneHz;
        String onAir;
    }

    static class Episode {
        String id;
        String channel;
        String artist;
        String show;
        String airStart;
        int duration;
        int plays;
        List<String> trackList = new ArrayList<>();
    }

    static class Account {
        String id;
        String username;
        String email;
        String password;
        boolean subscribed;
        String provider;
        String socialId;
        String avatar;
        final List<JsonObject> purchases = new ArrayList<>();
    }

    final Map<String, Channel> channels = new LinkedHashMap<>();
    final Map<String, Episode> episodes = new LinkedHashMap<>();
    final List<Account> accounts = new ArrayList<>();

    static Catalogue load() {
        try (InputStream in = Catalogue.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IllegalStateException("catalogue.json is not on the classpath beside " + Catalogue.class.getName());
            }
            JsonObject root = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return new Catalogue(root);
        } catch (IOException e) {
            throw new IllegalStateException("catalogue.json cannot be read", e);
        }
    }

    private Catalogue(JsonObject root) {
        for (JsonElement element : root.getAsJsonArray("channels")) {
            JsonObject o = element.getAsJsonObject();
            Channel channel = new Channel();
            channel.id = o.get("id").getAsString();
            channel.title = o.get("title").getAsString();
            channel.genre = o.get("genre").getAsString();
            channel.toneHz = o.get("tone_hz").getAsInt();
            channel.onAir = o.get("on_air").isJsonNull() ? null : o.get("on_air").getAsString();
            channels.put(channel.id, channel);
        }
        for (JsonElement element : root.getAsJsonArray("episodes")) {
            JsonObject o = element.getAsJsonObject();
            Episode episode = new Episode();
            episode.id = o.get("id").getAsString();
            episode.channel = o.get("channel").getAsString();
            episode.artist = o.get("artist").getAsString();
            episode.show = o.get("show").getAsString();
            episode.airStart = o.get("air_start").getAsString();
            episode.duration = o.get("duration").getAsInt();
            episode.plays = o.get("plays").getAsInt();
            JsonArray tracks = o.getAsJsonArray("track_list");
            for (JsonElement track : tracks) {
                episode.trackList.add(track.getAsString());
            }
            episodes.put(episode.id, episode);
        }
        for (JsonElement element : root.getAsJsonArray("accounts")) {
            JsonObject o = element.getAsJsonObject();
            Account account = new Account();
            account.id = o.get("id").getAsString();
            account.username = o.get("username").getAsString();
            account.email = o.get("email").getAsString();
            account.password = o.get("password").getAsString();
            accounts.add(account);
        }
    }

    /** Newest air_start first; the dates sort as text ("yyyy-MM-dd HH:mm:ss"), ties by id. */
    List<Episode> newestFirst() {
        List<Episode> list = new ArrayList<>(episodes.values());
        Collections.sort(list, new Comparator<Episode>() {
            @Override
            public int compare(Episode a, Episode b) {
                int byDate = b.airStart.compareTo(a.airStart);
                return byDate != 0 ? byDate : a.id.compareTo(b.id);
            }
        });
        return list;
    }

    /** Most played first, ties by id. */
    List<Episode> mostPlayedFirst() {
        List<Episode> list = new ArrayList<>(episodes.values());
        Collections.sort(list, new Comparator<Episode>() {
            @Override
            public int compare(Episode a, Episode b) {
                int byPlays = Integer.compare(b.plays, a.plays);
                return byPlays != 0 ? byPlays : a.id.compareTo(b.id);
            }
        });
        return list;
    }
}
