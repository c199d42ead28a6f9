/*
 * Maps each server call to a Retrofit method whose relative path is resolved against ApiRouter's
 * base URL. Every method returns a Call that sends nothing until it is executed or enqueued, and
 * it yields the body untouched as a ResponseBody. Credentials and the email travel as form fields.
 * The social and subscription objects go as JSON bodies written by ApiRouter's Gson converter,
 * while tokens, flags and paging values go as query parameters.
 */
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
 * The app's REST API, relative to {@link ApiRouter}'s base URL. Every answer is read raw and parsed
 * later by {@link MyJsonParser}.
 */
public interface FriskyApiService {

    /**
     * Form encoding puts both fields in the POST body, which keeps the password out of the URL.
     */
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

    /**
     * Mixes both styles: the token goes in the query string and the details object goes as the
     * JSON body.
     */
    @POST("subscriptions")
    Call<ResponseBody> subscribeToFrisky(@Query("token") String token,
                                         @Body SubscriptionDetails subscriptionDetails);

    @FormUrlEncoded
    @POST("users/reset_password")
    Call<ResponseBody> resetPassword(@Field("email") String emailID);

    @GET("stations/now_playing")
    Call<ResponseBody> getNowPlaying(@Query("with_episode") boolean withEpisode);

    /**
     * The parameter named after fills the server's before query; Retrofit drops a query whose
     * value is null, so a null after gives a URL without it.
     */
    @GET("episodes/recent")
    Call<ResponseBody> getRecentlyAdded(@Query("before") String after,
                                        @Query("with_track_list") boolean withTrackList);

    /**
     * Retrofit URL-encodes the path value before it replaces {episode_id}.
     */
    @GET("episodes/{episode_id}/download_url")
    Call<ResponseBody> getDownloadUrl(@Path("episode_id") String episodeId,
                                      @Query("token") String guestId);

    @GET("episodes/{episode_id}/playback_url")
    Call<ResponseBody> getPlaYBackUrl(@Path("episode_id") String episodeId,
                                      @Query("token") String guestId);

    /**
     * A null continue_token is left out of the URL, while the int limit is always sent.
     */
    @GET("episodes/trending")
    Call<ResponseBody> getTrendingMixes(@Query("continue_token") String continue_token,
                                        @Query("limit") int limit,
                                        @Query("with_track_list") boolean withTrackList);

    @GET("users/favorites")
    Call<ResponseBody> getUserFavs(@Query("token") String userToken,
                                   @Query("with_episode") boolean withEpisode);

    /**
     * Adding and deleting a favourite share this path and differ only in the HTTP method.
     */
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
