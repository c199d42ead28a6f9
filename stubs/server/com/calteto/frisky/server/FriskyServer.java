// Stands in for the app's own server (not available): a small working replacement that serves the
// REST API of FriskyApiService under /api/v2/, the now-playing WebSocket, and synthesised audio and
// album art, from catalogue.json beside it. Binds to 127.0.0.1 only.
package com.calteto.frisky.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * The app's server, in-process. Start it with {@link #start(int)} and point the app at
 * {@link #apiUrl()} (system property "frisky.api"). Accounts, tokens, favourites and the
 * now-playing state live in memory; every API answer is HTTP 200 application/json.
 */
public class FriskyServer {

    private static final String HOST = "127.0.0.1";
    private static final String API = "/api/v2/";
    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final String[][] STREAM_QUALITIES = {
            {"128K MP3", "128k-mp3"}, {"128K AAC+", "128k-aac"}, {"48K AAC+", "48k-aac"}};
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Catalogue catalogue = Catalogue.load();
    private final List<String> episodeOrder = new ArrayList<>(catalogue.episodes.keySet());
    private final Map<String, String> nowPlaying = new LinkedHashMap<>();
    private final List<Catalogue.Account> accounts = new ArrayList<>(catalogue.accounts);
    private final Map<String, Catalogue.Account> tokens = new HashMap<>();
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final Set<NowPlayingSocket> sockets = new CopyOnWriteArraySet<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final Object pushLock = new Object();
    private final Http http;

    private FriskyServer(int port) {
        for (Catalogue.Channel channel : catalogue.channels.values()) {
            nowPlaying.put(channel.id, channel.onAir);
        }
        http = new Http(port);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static FriskyServer start(int port) {
        FriskyServer server = new FriskyServer(port);
        try {
            // No read timeout, so an idle now-playing WebSocket stays open; daemon threads.
            server.http.start(0, true);
        } catch (IOException e) {
            throw new UncheckedIOException("The server cannot listen on port " + port, e);
        }
        return server;
    }

    private int getPort() {
        return http.getListeningPort();
    }

    /** The base URL for the app, "http://127.0.0.1:port/api/v2/". */
    public String apiUrl() {
        return root() + API;
    }

    public void stop() {
        http.stop();
        sockets.clear();
    }

    /** Marks the account with this email subscribed, as a recorded purchase would. */
    public synchronized void markSubscribed(String email) {
        for (Catalogue.Account account : accounts) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                account.subscribed = true;
                return;
            }
        }
        throw new IllegalArgumentException("No account with email " + email);
    }

    /** The purchases recorded for the account with this email, as the app sent them. */
    public synchronized List<JsonObject> purchasesOf(String email) {
        for (Catalogue.Account account : accounts) {
            if (email.equalsIgnoreCase(account.email)) {
                return new ArrayList<>(account.purchases);
            }
        }
        throw new IllegalArgumentException("No account with email " + email);
    }

    /** Puts an episode on air on a channel (null: nothing on air) and tells every open WebSocket. */
    public void setNowPlaying(String channel, String episodeIdOrNull) {
        synchronized (pushLock) {
            String json;
            synchronized (this) {
                if (!catalogue.channels.containsKey(channel)) {
                    throw new IllegalArgumentException("Unknown channel " + channel);
                }
                if (episodeIdOrNull != null && !catalogue.episodes.containsKey(episodeIdOrNull)) {
                    throw new IllegalArgumentException("Unknown episode " + episodeIdOrNull);
                }
                nowPlaying.put(channel, episodeIdOrNull);
                json = nowPlayingJson(true).toString();
            }
            for (NowPlayingSocket socket : sockets) {
                socket.sendText(json);
            }
        }
    }

    /** Publishes a new episode aired now, so it heads Recently Added (and Trending when most played). */
    public synchronized void addEpisode(String id, String channel, String artist, String show, int plays) {
        Catalogue.Episode episode = new Catalogue.Episode();
        episode.id = id;
        episode.channel = channel;
        episode.artist = artist;
        episode.show = show;
        episode.airStart = LocalDateTime.now().format(DATE_FORMAT);
        episode.duration = 3600;
        episode.plays = plays;
        catalogue.episodes.put(id, episode);
        episodeOrder.add(id);
    }

    public static void main(String[] args) throws InterruptedException {
        FriskyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.apiUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private NanoHTTPD.Response handle(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        NanoHTTPD.Method method = session.getMethod();
        try {
            if (uri.startsWith(API)) {
                // Read before parseBody, which replaces the query string with a form body.
                String query = session.getQueryParameterString();
                String href = root() + uri + (query == null || query.isEmpty() ? "" : "?" + query);
                Map<String, String> files = new HashMap<>();
                if (method == NanoHTTPD.Method.POST) {
                    session.parseBody(files);
                }
                JsonObject answer = api(method, uri.substring(API.length()), session, files.get("postData"), href);
                if (answer != null) {
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                            "application/json; charset=utf-8", answer.toString());
                }
            } else if (method == NanoHTTPD.Method.GET) {
                byte[] bytes = mediaFor(uri);
                if (bytes != null) {
                    String type = uri.endsWith(".png") ? "image/png" : "audio/wav";
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, type,
                            new ByteArrayInputStream(bytes), bytes.length);
                }
            }
        } catch (IOException | NanoHTTPD.ResponseException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST,
                    NanoHTTPD.MIME_PLAINTEXT, "Bad request: " + e.getMessage());
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                NanoHTTPD.MIME_PLAINTEXT, "Not found: " + method + " " + uri);
    }

    private synchronized JsonObject api(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession s,
                                        String body, String href) {
        boolean get = method == NanoHTTPD.Method.GET;
        boolean post = method == NanoHTTPD.Method.POST;
        boolean withTracks = "true".equals(param(s, "with_track_list"));
        String token = param(s, "token");
        if (post && path.equals("users/signup")) {
            return signUp(param(s, "username"), param(s, "password"), href);
        } else if (post && path.equals("users/login")) {
            return login(param(s, "username"), param(s, "password"), href);
        } else if (post && path.equals("users/social")) {
            return socialLogin(body, href);
        } else if (post && path.equals("users/reset_password")) {
            return resetPassword(param(s, "email"), href);
        } else if (post && path.equals("subscriptions")) {
            return subscribe(token, body, href);
        } else if (get && path.equals("stations")) {
            return stations();
        } else if (get && path.equals("stations/now_playing")) {
            return nowPlayingJson("true".equals(param(s, "with_episode")));
        } else if (get && path.equals("episodes/recent")) {
            return recent(param(s, "before"), withTracks);
        } else if (get && path.equals("episodes/trending")) {
            return trending(param(s, "continue_token"), param(s, "limit"), withTracks);
        } else if (get && path.equals("search")) {
            return search(param(s, "q"), withTracks, href);
        } else if (get && path.equals("users/favorites")) {
            return favourites(token, "true".equals(param(s, "with_episode")));
        }
        String[] parts = path.split("/");
        if (parts.length == 3 && parts[0].equals("users") && parts[1].equals("favorites")) {
            if (post || method == NanoHTTPD.Method.DELETE) {
                return changeFavourite(parts[2], token, post, href);
            }
        } else if (get && parts.length == 3 && parts[0].equals("episodes")) {
            if (parts[2].equals("tracklist")) {
                return trackList(parts[1]);
            } else if (parts[2].equals("playback_url")) {
                return audioUrl(parts[1], token, false);
            } else if (parts[2].equals("download_url")) {
                return audioUrl(parts[1], token, true);
            }
        }
        return null;
    }

    // ---- Accounts ----

    private JsonObject signUp(String username, String password, String href) {
        if (isBlank(username) || isBlank(password)) {
            return result(href, false, "Username and password are required");
        }
        if (accountByLogin(username) != null) {
            return result(href, false, "Username already taken");
        }
        Catalogue.Account account = newAccount(username);
        account.email = username.contains("@") ? username : null;
        account.password = password;
        return result(href, true, "Your account has been created");
    }

    private JsonObject login(String username, String password, String href) {
        Catalogue.Account account = isBlank(username) ? null : accountByLogin(username);
        if (account == null || account.password == null || !account.password.equals(password)) {
            return result(href, false, "Invalid username or password");
        }
        return loginAnswer(account, href);
    }

    private JsonObject socialLogin(String body, String href) {
        JsonObject data = parseObject(body);
        String provider = string(data, "provider");
        String identifier = string(data, "identifier");
        if (isBlank(provider) || isBlank(identifier)) {
            return result(href, false, "The social login lacks its provider or identifier");
        }
        for (Catalogue.Account account : accounts) {
            if (provider.equals(account.provider) && identifier.equals(account.socialId)) {
                return loginAnswer(account, href);
            }
        }
        String displayName = string(data, "displayName");
        Catalogue.Account account = newAccount(isBlank(displayName) ? provider + "_" + identifier : displayName);
        account.provider = provider;
        account.socialId = identifier;
        account.email = string(data, "email");
        account.avatar = string(data, "photoUrl");
        return loginAnswer(account, href);
    }

    private JsonObject resetPassword(String email, String href) {
        if (!isBlank(email)) {
            for (Catalogue.Account account : accounts) {
                if (email.equalsIgnoreCase(account.email)) {
                    return result(href, true, "Instructions to reset your password have been sent to " + account.email);
                }
            }
        }
        return result(href, false, "No account found with this email");
    }

    private JsonObject subscribe(String token, String body, String href) {
        Catalogue.Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            return result(href, false, "Invalid token");
        }
        JsonObject purchase = parseObject(body);
        if (isBlank(string(purchase, "purchase_json"))) {
            return result(href, false, "No purchase was sent");
        }
        account.purchases.add(purchase);
        account.subscribed = true;
        return result(href, true, "Your subscription has been recorded");
    }

    private Catalogue.Account newAccount(String username) {
        Catalogue.Account account = new Catalogue.Account();
        account.id = "u" + (accounts.size() + 1);
        account.username = username;
        accounts.add(account);
        return account;
    }

    private Catalogue.Account accountByLogin(String login) {
        for (Catalogue.Account account : accounts) {
            if (login.equalsIgnoreCase(account.username) || login.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private JsonObject loginAnswer(Catalogue.Account account, String href) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JsonObject member = new JsonObject();
        member.addProperty("id", account.id);
        member.addProperty("username", account.username);
        member.addProperty("email", account.email);
        member.add("firstName", JsonNull.INSTANCE);
        member.add("lastName", JsonNull.INSTANCE);
        member.addProperty("avatar", account.avatar);
        member.add("timezone", JsonNull.INSTANCE);
        member.addProperty("timezoneOffset", "+00:00");
        member.addProperty("subscribed", account.subscribed);
        JsonObject answer = result(href, true, null);
        answer.getAsJsonObject("data").addProperty("token", token);
        answer.getAsJsonObject("data").add("member", member);
        return answer;
    }

    // ---- Stations and episodes ----

    private JsonObject stations() {
        JsonArray items = new JsonArray();
        for (Catalogue.Channel channel : catalogue.channels.values()) {
            JsonArray servers = new JsonArray();
            for (String[] quality : STREAM_QUALITIES) {
                JsonObject server = new JsonObject();
                server.addProperty("title", quality[0]);
                JsonArray urls = new JsonArray();
                urls.add(root() + "/audio/stream/" + channel.id + ".wav?quality=" + quality[1]);
                server.add("url", urls);
                servers.add(server);
            }
            JsonObject station = new JsonObject();
            station.addProperty("id", channel.id);
            station.addProperty("title", channel.title);
            station.add("servers", wrap("items", servers));
            items.add(station);
        }
        return wrap("data", wrap("items", items));
    }

    private JsonObject nowPlayingJson(boolean withEpisode) {
        JsonArray items = new JsonArray();
        for (Catalogue.Channel channel : catalogue.channels.values()) {
            String episodeId = nowPlaying.get(channel.id);
            Catalogue.Episode episode = episodeId == null ? null : catalogue.episodes.get(episodeId);
            JsonObject item = new JsonObject();
            item.addProperty("title", channel.title);
            item.addProperty("station", channel.id);
            JsonObject show = null;
            if (episode != null) {
                show = new JsonObject();
                show.addProperty("id", slug(episode.show));
                show.addProperty("title", episode.show);
                show.addProperty("url", root() + "/shows/" + slug(episode.show));
            }
            item.add("show", show == null ? JsonNull.INSTANCE : show);
            if (withEpisode) {
                item.add("episode", episode == null ? JsonNull.INSTANCE : episodeJson(episode, true));
            }
            items.add(item);
        }
        return wrap("data", wrap("items", items));
    }

    private JsonObject recent(String before, boolean withTracks) {
        List<Catalogue.Episode> list = catalogue.newestFirst();
        int from = 0;
        if (before != null) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(before)) {
                    from = i + 1;
                }
            }
        }
        int end = Math.min(from + DEFAULT_PAGE_SIZE, list.size());
        String prev = end < list.size() ? apiUrl() + "episodes/recent?before=" + list.get(end - 1).id : null;
        return page(list.subList(from, end), withTracks, prev);
    }

    private JsonObject trending(String continueToken, String limit, boolean withTracks) {
        List<Catalogue.Episode> list = catalogue.mostPlayedFirst();
        int from = 0;
        if (continueToken != null) {
            try {
                from = Math.min(Math.max(Integer.parseInt(continueToken), 0), list.size());
            } catch (NumberFormatException e) {
                from = list.size();
            }
        }
        int size = pageSize(limit);
        int end = Math.min(from + size, list.size());
        String prev = end < list.size() ? apiUrl() + "episodes/trending?continue_token=" + end + "&limit=" + size : null;
        return page(list.subList(from, end), withTracks, prev);
    }

    private JsonObject search(String term, boolean withTracks, String href) {
        JsonArray found = new JsonArray();
        if (!isBlank(term)) {
            String needle = term.trim().toLowerCase(Locale.ROOT);
            for (Catalogue.Episode episode : catalogue.newestFirst()) {
                boolean match = contains(episode.artist, needle) || contains(episode.show, needle)
                        || contains(title(episode), needle);
                for (String track : episode.trackList) {
                    match = match || contains(track, needle);
                }
                if (match) {
                    found.add(wrap("episode", episodeJson(episode, withTracks)));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("href", href);
        answer.add("data", wrap("episodes", found));
        return answer;
    }

    private JsonObject trackList(String episodeId) {
        Catalogue.Episode episode = catalogue.episodes.get(episodeId);
        List<Catalogue.Episode> list = new ArrayList<>();
        if (episode != null) {
            list.add(episode);
        }
        return page(list, true, null);
    }

    private JsonObject audioUrl(String episodeId, String token, boolean download) {
        Catalogue.Account account = token == null ? null : tokens.get(token);
        Catalogue.Episode episode = catalogue.episodes.get(episodeId);
        String error = null;
        if (account == null) {
            error = "Your session has expired, please log in again";
        } else if (episode == null) {
            error = "This episode is not available";
        } else if (!account.subscribed) {
            error = download ? "A subscription is needed to download episodes" : "A subscription is needed to play episodes";
        }
        JsonObject data = new JsonObject();
        data.addProperty("success", error == null);
        if (error == null) {
            data.add("mp3_url", wrapString("path", root() + "/audio/episodes/" + episode.id + ".wav"));
        }
        data.addProperty("error", error);
        return wrap("data", data);
    }

    // ---- Favourites ----

    private JsonObject favourites(String token, boolean withEpisode) {
        Catalogue.Account account = token == null ? null : tokens.get(token);
        JsonObject data = new JsonObject();
        if (account == null) {
            data.addProperty("success", false);
            data.addProperty("msg", "Invalid token");
            return wrap("data", data);
        }
        JsonArray items = new JsonArray();
        for (String episodeId : favouritesOf(account)) {
            Catalogue.Episode episode = catalogue.episodes.get(episodeId);
            items.add(wrap("episode", withEpisode ? episodeJson(episode, false) : wrapString("id", episodeId)));
        }
        data.addProperty("success", true);
        data.add("items", items);
        return wrap("data", data);
    }

    private JsonObject changeFavourite(String episodeId, String token, boolean add, String href) {
        Catalogue.Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            return result(href, false, "Invalid token");
        }
        if (!catalogue.episodes.containsKey(episodeId)) {
            return result(href, false, "This episode is not available");
        }
        if (add) {
            favouritesOf(account).add(episodeId);
            return result(href, true, "Added to your favorites");
        }
        favouritesOf(account).remove(episodeId);
        return result(href, true, "Removed from your favorites");
    }

    private Set<String> favouritesOf(Catalogue.Account account) {
        Set<String> set = favourites.get(account.id);
        if (set == null) {
            set = new LinkedHashSet<>();
            favourites.put(account.id, set);
        }
        return set;
    }

    // ---- Media ----

    private byte[] mediaFor(String uri) {
        byte[] bytes = media.get(uri);
        if (bytes != null) {
            return bytes;
        }
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        String id = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        if (uri.equals("/audio/stream/" + id + ".wav") && catalogue.channels.containsKey(id)) {
            bytes = Media.wavTone(catalogue.channels.get(id).toneHz);
        } else if (uri.equals("/audio/episodes/" + id + ".wav") && catalogue.episodes.containsKey(id)) {
            // 305, 325, ... Hz: one pitch per episode, none equal to a channel's.
            bytes = Media.wavTone(305 + 20 * episodeOrder.indexOf(id));
        } else if (uri.equals("/art/" + id + ".png") && catalogue.episodes.containsKey(id)) {
            bytes = Media.solidPng(id);
        } else {
            return null;
        }
        media.put(uri, bytes);
        return bytes;
    }

    // ---- JSON helpers ----

    private JsonObject episodeJson(Catalogue.Episode episode, boolean withTracks) {
        Catalogue.Channel channel = catalogue.channels.get(episode.channel);
        JsonObject o = new JsonObject();
        o.addProperty("id", episode.id);
        o.addProperty("title", title(episode));
        o.addProperty("show_id", slug(episode.show));
        o.addProperty("show_title", episode.show);
        o.addProperty("show_channel_title", channel.title);
        o.addProperty("artist_title", episode.artist);
        o.addProperty("duration", String.valueOf(episode.duration));
        o.addProperty("air_start", episode.airStart);
        o.addProperty("air_end", LocalDateTime.parse(episode.airStart, DATE_FORMAT)
                .plusSeconds(episode.duration).format(DATE_FORMAT));
        o.addProperty("url", root() + "/episodes/" + episode.id);
        o.addProperty("full_url", root() + "/episodes/" + episode.id);
        o.add("occurrence_album_art", wrapString("url", root() + "/art/" + episode.id + ".png"));
        JsonArray genre = new JsonArray();
        genre.add(channel.genre);
        o.add("genre", genre);
        if (withTracks) {
            JsonArray tracks = new JsonArray();
            for (String track : episode.trackList) {
                tracks.add(track);
            }
            o.add("track_list", tracks);
        }
        return o;
    }

    private JsonObject page(List<Catalogue.Episode> episodes, boolean withTracks, String prev) {
        JsonArray items = new JsonArray();
        for (Catalogue.Episode episode : episodes) {
            items.add(wrap("episode", episodeJson(episode, withTracks)));
        }
        JsonObject links = new JsonObject();
        links.add("next", JsonNull.INSTANCE);
        links.addProperty("prev", prev);
        JsonObject answer = wrap("data", wrap("items", items));
        answer.add("links", links);
        return answer;
    }

    private static JsonObject result(String href, boolean success, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("success", success);
        data.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("href", href);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject wrapString(String name, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(name, value);
        return o;
    }

    private static JsonObject parseObject(String body) {
        try {
            JsonElement element = body == null ? null : new JsonParser().parse(body);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String name) {
        JsonElement value = o.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String param(NanoHTTPD.IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String title(Catalogue.Episode episode) {
        return episode.show + " with " + episode.artist;
    }

    private static String slug(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static boolean contains(String text, String lowerCaseNeedle) {
        return text.toLowerCase(Locale.ROOT).contains(lowerCaseNeedle);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static int pageSize(String limit) {
        try {
            return limit == null ? DEFAULT_PAGE_SIZE : Math.max(1, Integer.parseInt(limit));
        } catch (NumberFormatException e) {
            return DEFAULT_PAGE_SIZE;
        }
    }

    private String root() {
        return "http://" + HOST + ":" + getPort();
    }

    // ---- Server and WebSocket ----

    private class Http extends NanoWSD {

        Http(int port) {
            super(HOST, port);
        }

        @Override
        protected WebSocket openWebSocket(IHTTPSession handshake) {
            return new NowPlayingSocket(handshake);
        }

        @Override
        protected Response serveHttp(IHTTPSession session) {
            return handle(session);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response response) {
            return false;
        }
    }

    /** Sends the now-playing JSON on connect and on every change. */
    private class NowPlayingSocket extends NanoWSD.WebSocket {

        NowPlayingSocket(NanoHTTPD.IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
            synchronized (pushLock) {
                sockets.add(this);
                sendText(currentNowPlaying());
            }
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            sockets.remove(this);
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame message) {
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            sockets.remove(this);
        }

        void sendText(String json) {
            try {
                send(json);
            } catch (IOException e) {
                sockets.remove(this);
            }
        }
    }

    private synchronized String currentNowPlaying() {
        return nowPlayingJson(true).toString();
    }
}
