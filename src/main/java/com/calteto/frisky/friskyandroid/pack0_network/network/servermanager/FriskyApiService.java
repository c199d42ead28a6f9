package com.calteto.frisky.friskyandroid.pack0_network.network.servermanager;

import com.calteto.frisky.friskyandroid.pack0_network.network.models.SocialLoginData;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionDetails;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's REST API. Paths are relative to the base URL of {@link ApiRouter} (system property
 * "frisky.api", default https://radio.example/api/v2/). Every answer is read raw and parsed later
 * by {@link MyJsonParser} into the models named below.
 *
 * <p><b>Rules for every answer.</b> HTTP 200 with Content-Type application/json (the subtype must
 * be "json"). NetworkingHelper drops the body of any non-2xx answer and of any non-JSON answer and
 * shows only a generic "check your internet connection" text (a non-2xx even reaches the callback
 * twice), so every error the app shows, such as the login "msg", must come as HTTP 200 JSON.
 * Dates are "yyyy-MM-dd HH:mm:ss". Missing values may be null or left out. Query parameters whose
 * value is null (first pages) are left out of the URL.
 *
 * <p><b>Shapes used below.</b>
 * <pre>
 * RESULT  = {"status":200, "href":"&lt;request URL&gt;", "data":{"success":true|false, "msg":"&lt;text&gt;"}}
 *           (LoginResponse / SignUpResponse; when success is false the app shows msg)
 * MEMBER  = {"id":"u1", "username":"ann", "email":"ann@x.example", "firstName":null, "lastName":null,
 *            "avatar":null, "timezone":null, "timezoneOffset":"+00:00", "subscribed":false}
 * LOGIN   = {"status":200, "href":"...", "data":{"success":true, "msg":null, "token":"&lt;token&gt;",
 *            "member":MEMBER}}
 *           failure: {"status":200, "href":"...", "data":{"success":false, "msg":"Invalid username or password"}}
 * EPISODE = {"id":"e1", "show_title":"...", "artist_title":"...", "occurrence_album_art":{"url":"http://..."},
 *            "air_start":"2019-03-05 20:00:00", "full_url":"&lt;web page to share&gt;",
 *            "track_list":["Artist - Track", ...]}
 *           (RecentlyAddedRes.Data.EpisodeItem.Episode, FavoriteItemRes, TracListResponse)
 * PAGE    = {"data":{"items":[{"episode":EPISODE}, ...]}, "links":{"next":&lt;URL or null&gt;, "prev":&lt;URL or null&gt;}}
 *           (RecentlyAddedRes; data.items is mapped by hand by MyJsonParser; links.prev is the
 *            URL of the next, older page, or null on the last page, which hides "Load more")
 * RADIO   = {"title":"Frisky", "station":"frisky", "show":{"id":"s1", "title":"&lt;show title&gt;", "url":"..."},
 *            "episode":{"id":"e9", "title":"...", "artist_title":"...", "duration":"3600",
 *            "occurrence_album_art":{"url":"..."}, "url":"...", "air_start":"...", "air_end":"...",
 *            "full_url":"...", "track_list":[...]} or null when nothing is on air}
 *           (RadioItem; "station" is the lower-case channel name frisky, chill or deep)
 * URL     = {"data":{"success":true, "mp3_url":{"path":"&lt;absolute audio URL&gt;"}, "error":null}}
 *           refused: {"data":{"success":false, "error":"&lt;text shown as a toast&gt;"}}
 *           (EpisodeValidUrlRes; {"data":"&lt;text&gt;"} is also understood, as UrlResponse, and
 *            its text is shown)
 * </pre>
 *
 * <p><b>Endpoints</b> (T = the user's token from LOGIN; form = application/x-www-form-urlencoded).
 * <pre>
 * #  method                        HTTP    path and parameters                                    answer
 * 1  signUpToFrisky                POST    users/signup          form username, password          RESULT (success false + msg
 *                                                                                                 e.g. "Username already taken";
 *                                                                                                 on success the app logs in)
 * 2  logInTofrisky                 POST    users/login           form username, password          LOGIN
 * 3  getRadioStations              GET     stations                                               {"data":{"items":[STATION, ...]}}
 *        STATION = {"id":"frisky", "title":"Frisky", "servers":{"items":[
 *                   {"title":"128K MP3", "url":["http://..."]}, {"title":"128K AAC+", "url":[...]},
 *                   {"title":"48K AAC+", "url":[...]}]}}
 *        (RadioStation; "id" is the lower-case channel name; the server titles are matched
 *         exactly, the first URL of "128K MP3" is preferred)
 * 4  updateSocialLogin             POST    users/social          JSON body SocialLoginData       LOGIN (the account is found by
 *        body as Gson writes it, null fields left out:                                           provider + identifier and made
 *        {"socailId":0, "provider":"Google"|"Facebook"|"Twitter", "access_token":"...",           on first use)
 *         "access_token_secret":"...", "identifier":"...", "photoUrl":"...", "displayName":"...",
 *         "email":"...", "app":"YOUR_APP_ID"}
 * 5  subscribeToFrisky             POST    subscriptions         query token=T                    RESULT (success true once the
 *        JSON body SubscriptionDetails: {"product_type":7|2, "android_id":"...",                  purchase is recorded and the
 *        "purchase_json":"&lt;the store's purchase JSON, as one string&gt;"}                           account marked subscribed;
 *        (7 = product "fr_oneyear", 2 = any other)                                               bad token: success false)
 * 6  resetPassword                 POST    users/reset_password  form email                       RESULT (success false + msg
 *                                                                                                 for an unknown email)
 * 7  getNowPlaying                 GET     stations/now_playing  query with_episode=true          {"data":{"items":[RADIO, ...]}}
 *        with_episode=true: each item carries its "episode" object (the app always asks for it).
 *        A channel may be missing or have "episode":null; the app then shows it as not on air.
 *        The live updates come over Dashboard's WebSocket (stations/nowPlaying, same host, ws/wss),
 *        not over Retrofit: each text message there is this same JSON.
 * 8  getRecentlyAdded              GET     episodes/recent       query before=&lt;episode id&gt;,       PAGE, newest first, a fixed
 *                                                                with_track_list=true             page size (e.g. 10); before
 *        links.prev = "&lt;base&gt;episodes/recent?before=&lt;id of the last item of this page&gt;"          = the episodes older than
 *        while older episodes remain, else null (the app reads its "before" parameter).         that id; absent = first page
 * 9  getDownloadUrl                GET     episodes/{episode_id}/download_url  query token=T      URL (the extension of the
 *                                                                                                 path names the saved file)
 * 10 getPlaYBackUrl                GET     episodes/{episode_id}/playback_url  query token=T      URL (refused for a bad token
 *                                                                                                 or an unsubscribed account)
 * 11 getTrendingMixes              GET     episodes/trending     query continue_token=&lt;opaque&gt;,  PAGE, most played first;
 *                                                                limit=&lt;page size, 10&gt;,          continue_token absent =
 *                                                                with_track_list=true             first page
 *        links.prev = "&lt;base&gt;episodes/trending?continue_token=&lt;token of the next page&gt;&amp;limit=10"
 *        while more remain, else null (the app reads its "continue_token" parameter).
 * 12 getUserFavs                   GET     users/favorites       query token=T,                   {"data":{"items":[{"episode":
 *                                                                with_episode=true                EPISODE}, ...]}} (FavoriteItemRes;
 *        with_episode=true: each item carries its episode object; track_list may be left out.    no favourites: "items":[])
 *        Bad token: {"data":{"success":false, "msg":"Invalid token"}} with no "items".
 * 13 addToFavs                     POST    users/favorites/{episode_id}  query token=T,           RESULT (adding one already
 *                                                                        confirm=true             there is a success)
 * 14 deleteFrmoFavs                DELETE  users/favorites/{episode_id}  query token=T,           RESULT (deleting one not
 *                                                                        confirm=true             there is a success)
 *        confirm=true: answer with the RESULT body (an empty answer would count as a failure).
 *        Unknown episode or bad token: success false + msg. The POST has an empty body.
 * 15 searchFor                     GET     search                query q=&lt;term&gt;,                {"status":200, "href":"...",
 *                                                                with_track_list=false            "data":{"episodes":[{"episode":
 *        FOUND = {"id":"e1", "title":"...", "url":"...", "full_url":"...", "air_start":"...",     FOUND}, ...]}} (SearchApiResponse;
 *        "air_end":"...", "duration":"3600", "artist_title":"...", "show_title":"...",            nothing found: "episodes":[])
 *        "occurrence_album_art":{"url":"..."}, "genre":["house"]} (scalars as JSON strings;
 *        with_track_list=false: no "track_list"). The term matches artist, show or title,
 *        case-insensitively.
 * 16 getTraclistAndEpisodeDetails  GET     episodes/{episode_id}/tracklist                        PAGE holding that one episode
 *        (with its track_list; links next/prev null). Unknown id: {"data":{"items":[]}}.         (read as RecentlyAddedRes for
 *                                                                                                 a deep link and as
 *                                                                                                 TracListResponse in the popup)
 * </pre>
 */
public interface FriskyApiService {

    @FormUrlEncoded
    @POST("users/signup")
    Call<ResponseBody> signUpToFrisky(@Field("username") String userName,
                                      @Field("password") String password);

    @FormUrlEncoded
    @POST("users/login")
    Call<ResponseBody> logInTofrisky(@Field("username") String userName,
                                     @Field("password") String password);

    @GET("stations")
    Call<ResponseBody> getRadioStations();

    @POST("users/social")
    Call<ResponseBody> updateSocialLogin(@Body SocialLoginData socialLoginData);

    @POST("subscriptions")
    Call<ResponseBody> subscribeToFrisky(@Query("token") String token,
                                         @Body SubscriptionDetails subscriptionDetails);

    @FormUrlEncoded
    @POST("users/reset_password")
    Call<ResponseBody> resetPassword(@Field("email") String emailID);

    @GET("stations/now_playing")
    Call<ResponseBody> getNowPlaying(@Query("with_episode") boolean withEpisode);

    @GET("episodes/recent")
    Call<ResponseBody> getRecentlyAdded(@Query("before") String after,
                                        @Query("with_track_list") boolean withTrackList);

    @GET("episodes/{episode_id}/download_url")
    Call<ResponseBody> getDownloadUrl(@Path("episode_id") String episodeId,
                                      @Query("token") String guestId);

    @GET("episodes/{episode_id}/playback_url")
    Call<ResponseBody> getPlaYBackUrl(@Path("episode_id") String episodeId,
                                      @Query("token") String guestId);

    @GET("episodes/trending")
    Call<ResponseBody> getTrendingMixes(@Query("continue_token") String continue_token,
                                        @Query("limit") int limit,
                                        @Query("with_track_list") boolean withTrackList);

    @GET("users/favorites")
    Call<ResponseBody> getUserFavs(@Query("token") String userToken,
                                   @Query("with_episode") boolean withEpisode);

    @POST("users/favorites/{episode_id}")
    Call<ResponseBody> addToFavs(@Path("episode_id") String episodeId,
                                 @Query("token") String userToken,
                                 @Query("confirm") boolean confirm);

    @DELETE("users/favorites/{episode_id}")
    Call<ResponseBody> deleteFrmoFavs(@Path("episode_id") String episodeId,
                                      @Query("token") String userToken,
                                      @Query("confirm") boolean confirm);

    @GET("search")
    Call<ResponseBody> searchFor(@Query("q") String searchTerm,
                                 @Query("with_track_list") boolean withTrackList);

    @GET("episodes/{episode_id}/tracklist")
    Call<ResponseBody> getTraclistAndEpisodeDetails(@Path("episode_id") String episodeId);
}
