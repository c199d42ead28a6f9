/*
 * Turns one request object into a single Retrofit call and reports the outcome through the
 * abstract serverResponseFromApi. The constructor uses the request's apiToCall code to pick the
 * service method and copies that request's fields into the call. It then sends the call at once,
 * so creating an anonymous subclass is all a caller has to do. Replies arrive later in the
 * enqueued callback, which dismisses the optional progress dialog, reads the body or error body
 * and wraps the result in an ApiResponse. The call is kept in a field so
 * cancelCurrentRunningRequest can stop it, and a cancelled call reports nothing.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.servermanager;

import com.calteto.frisky.friskyandroid.pack0_network.network.requests.AddToFavsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.BaseApiRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.DeleteFavRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.EpisodePlayBackUrlRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.GetUserFavRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.LoginRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.RadioNowPlayingRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.RecentlyAddedRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.ResetPasswordRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SearchRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SignUpRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SocialLoginRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SubscriptionRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.TrackListDetailsRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.TrendingMixesRequest;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.util.others.FriskyProgressDialog;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses only supply serverResponseFromApi; every other step, including sending, happens
 * inside the constructor.
 */
public abstract class NetworkingHelper {
    /**
     * Created only when the request asks for a dialog, so both callbacks check it for null before
     * dismissing.
     */
    private FriskyProgressDialog pd;
    private String TAG = "NetworkingHelper = ";

    /**
     * The request passed to the constructor; the callbacks read its flags, context and apiName
     * after the constructor has returned.
     */
    private BaseApiRequest mCmgRequest;

    /**
     * Each case casts the request to the class that matches its code, so a request whose apiToCall
     * disagrees with its class throws a ClassCastException here, outside the try block below.
     */
    public NetworkingHelper(BaseApiRequest cmgRequest) {
        mCmgRequest = cmgRequest;
        apiCall = null;

        switch (cmgRequest.apiToCall) {
            case SIGN_UP_REQUEST:
                SignUpRequest signUpRequest = (SignUpRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().signUpToFrisky(signUpRequest.userName,
                        signUpRequest.password);
                break;

            case LOGIN_REQUEST:
                LoginRequest loginRequest = (LoginRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().logInTofrisky(loginRequest.userName, loginRequest.password);
                break;
            case GET_RADIO_STATIONS_REQUEST:
                apiCall = ApiRouter.get().getRetrofitService().getRadioStations();
                break;
            case SOCIAL_LOGIN_REQUEST:
                SocialLoginRequest req = (SocialLoginRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().updateSocialLogin(req.socialLoginData);
                break;
            case SUBSCRIPTION_REQUEST:
                SubscriptionRequest subscriptionRequest = (SubscriptionRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().subscribeToFrisky(subscriptionRequest.token, subscriptionRequest.subscriptionDetails);
                break;
            case RESET_PASS_REQUEST:
                ResetPasswordRequest resetPasswordRequest = (ResetPasswordRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().resetPassword(resetPasswordRequest.emailID);
                break;
            case RADIO_NOW_PLAYING_REQUEST:
                RadioNowPlayingRequest radioNowPlayingRequest = (RadioNowPlayingRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().getNowPlaying(true);
                break;
            case RECENTLY_ADDED_REQUEST:
                RecentlyAddedRequest recentlyAddedRequest = (RecentlyAddedRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().getRecentlyAdded(recentlyAddedRequest.after, true);
                break;
            case EPISODE_PLAYBACK_URL_REQUEST:
                EpisodePlayBackUrlRequest episodePlayUrlRequest = (EpisodePlayBackUrlRequest) cmgRequest;
                // One request class serves both cases: isDownloadCall picks the download URL
                // endpoint, otherwise the playback URL endpoint, both keyed by episode id and
                // guest id.
                if (episodePlayUrlRequest.isDownloadCall)
                    apiCall = ApiRouter.get().getRetrofitService().getDownloadUrl(episodePlayUrlRequest.episodeId, episodePlayUrlRequest.guestId);
                else
                    apiCall = ApiRouter.get().getRetrofitService().getPlaYBackUrl(episodePlayUrlRequest.episodeId, episodePlayUrlRequest.guestId);
                break;
            case TRENDING_MIXES_REQUEST:
                TrendingMixesRequest trendingMixesRequest = (TrendingMixesRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().getTrendingMixes(trendingMixesRequest.continue_token, trendingMixesRequest.limit, true);
                break;
            case GET_FAV_REQUEST:
                GetUserFavRequest getUserFavRequest = (GetUserFavRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().getUserFavs(getUserFavRequest.userToken, true);
                break;
            case ADD_FAV_REQUEST:
                AddToFavsRequest addToFavsRequest = (AddToFavsRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().addToFavs(addToFavsRequest.episodeId, addToFavsRequest.userToken, true);
                break;
            case DELETE_FAV_REQUEST:
                DeleteFavRequest deleteFavRequest = (DeleteFavRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().deleteFrmoFavs(deleteFavRequest.episodeId, deleteFavRequest.userToken, true);
                break;
            case SEARCH_REQUEST:
                SearchRequest searchRequest = (SearchRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().searchFor(searchRequest.searchTerm, false);
                break;
            case GET_TRACKLIST:
                TrackListDetailsRequest trackListDetailsRequest = (TrackListDetailsRequest) cmgRequest;
                apiCall = ApiRouter.get().getRetrofitService().getTraclistAndEpisodeDetails(trackListDetailsRequest.episodeId);
                break;
            // An unknown code only shows a toast on the request's context.
            default:
                Utilities.showToast(cmgRequest.mContext, "Initialize Request class properly!");
                break;
        }


        // Any Exception or Error thrown while starting the call is printed and swallowed, and in
        // that case the subclass gets no callback.
        try {
            getResponseFromServerAndPassItBack(apiCall);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling makes Retrofit report onFailure with isCanceled() true, and the callback below
     * returns early from that without calling serverResponseFromApi.
     */
    public void cancelCurrentRunningRequest() {
        try {
            if (apiCall != null) {
                apiCall.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the one call built by the constructor. Nothing here replaces it, so each helper
     * instance sends a single request.
     */
    private Call<ResponseBody> apiCall;

    /**
     * The dialog is skipped when the request disables it or while Dashboard.isFromDeeplinking is
     * set.
     */
    private void getResponseFromServerAndPassItBack(Call<ResponseBody> apiCall) {
        if (mCmgRequest.showProgressDialog && !Dashboard.isFromDeeplinking) {
            pd = new FriskyProgressDialog(mCmgRequest.mContext);
            pd.show();
        }
        apiCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Both bodies are read into strings up front. An OkHttp ResponseBody can be
                // consumed only once, so the code below uses these strings rather than calling
                // string() again.
                String jsonObj = null, errorObj = null;
                if (pd != null)
                    pd.dismiss();
                try {
                    if (response.body() != null) {
                        jsonObj = response.body().string();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (response.errorBody() != null) {
                        errorObj = response.errorBody().string();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Response returned from server
                Logger.log("API NAME  = " + mCmgRequest.apiName);
                Logger.log("response.body() = " + jsonObj);
                if (errorObj != null)
                    Logger.log("response.errorBody() = " + errorObj);

                // Success needs a non-null body whose content type subtype is json. For example, a
                // 200 reply typed text/html gives ApiResponse(false) with no message, because
                // errorObj is null.
                if (jsonObj != null && response.body().contentType().subtype().equalsIgnoreCase("json")) {
                    serverResponseFromApi(new ApiResponse(true, jsonObj, response.headers()));
                } else if (errorObj == null) {
                    serverResponseFromApi(new ApiResponse(false));
                }

                // Retrofit sets body() or errorBody(), never both, so a non-2xx reply skips both
                // branches above and reaches only this one. It reports failure with a null
                // message.
                if (errorObj != null) {
                    serverResponseFromApi(new ApiResponse(false, null));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (pd != null) {
                    pd.dismiss();
                }
                // Cancelled calls end without a result: the dialog is dismissed but the subclass
                // is not told.
                if (call.isCanceled()) {
                    Logger.log("Request is cancelled " + call.toString());
                    return;
                }
                String errorMessage = t.getMessage();
                Logger.log(TAG + errorMessage);
                // The exception text picks the wording. "failed to connect to" maps to
                // TIMEOUT_MSG; every other case maps to INTERNET_MSG, including a null message and
                // "Unable to resolve host".
                if (errorMessage != null) {
                    if (errorMessage.contains("failed to connect to"))
                        serverResponseFromApi(new ApiResponse(false, TIMEOUT_MSG));
                    else if (errorMessage.contains("Unable to resolve host")) {
                        serverResponseFromApi(new ApiResponse(false, INTERNET_MSG));
                    } else
                        serverResponseFromApi(new ApiResponse(false, INTERNET_MSG));
                } else
                    serverResponseFromApi(new ApiResponse(false, INTERNET_MSG));
            }
        });
    }

    /**
     * Called at most once per helper, after a reply or a failure that is not a cancellation. On
     * success it carries the raw JSON and the response headers.
     */
    public abstract void serverResponseFromApi(ApiResponse response);

    /**
     * Codes matched against BaseApiRequest.apiToCall in the constructor's switch; each must stay
     * distinct.
     */
    public static final int SIGN_UP_REQUEST = 1;
    public static final int LOGIN_REQUEST = 2;
    public static final int SOCIAL_LOGIN_REQUEST = 3;
    public static final int RESET_PASS_REQUEST = 4;
    public static final int RADIO_NOW_PLAYING_REQUEST = 5;
    public static final int RECENTLY_ADDED_REQUEST = 6;
    public static final int EPISODE_PLAYBACK_URL_REQUEST = 7;
    public static final int TRENDING_MIXES_REQUEST = 8;
    public static final int GET_RADIO_STATIONS_REQUEST = 9;
    public static final int SUBSCRIPTION_REQUEST = 10;
    public static final int GET_FAV_REQUEST = 11;
    public static final int ADD_FAV_REQUEST = 12;
    public static final int DELETE_FAV_REQUEST = 13;
    public static final int SEARCH_REQUEST = 14;
    public static final int GET_TRACKLIST = 15;


    /**
     * User-facing failure texts placed in ApiResponse; BAD_RESPONSE_INTERNET_ERROR_MSG has the
     * same wording as INTERNET_MSG.
     */
    public final static String INTERNET_MSG = "Please check your internet connection!";
    public static final String BAD_RESPONSE_INTERNET_ERROR_MSG = "Please check your internet connection!";
    public static final String TIMEOUT_MSG = "Timeout occured please try again";

}
