package com.calteto.frisky.friskyandroid.pack0_network.network.servermanager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit service of the app. The server's base URL comes from the Java system
 * property "frisky.api" (default https://radio.example/api/v2/); when that property changes, the
 * next get() builds the service again for the new server.
 */
public class ApiRouter {

    private static final String BASE_URL_PROPERTY = "frisky.api";
    private static final String DEFAULT_BASE_URL = "https://radio.example/api/v2/";

    private static ApiRouter apiRouter;

    private final String baseUrl;
    private final FriskyApiService retrofitService;

    private ApiRouter(String baseUrl) {
        this.baseUrl = baseUrl;
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Gson only writes the @Body objects (SocialLoginData, SubscriptionDetails); the answers
        // stay raw ResponseBody and are parsed later by MyJsonParser.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofitService = retrofit.create(FriskyApiService.class);
    }

    /**
     * Synchronized so that concurrent callers cannot each build a router and overwrite apiRouter
     * under one another.
     */
    public static synchronized ApiRouter get() {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        // Retrofit resolves the relative paths against the base URL only when it ends with '/'.
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        // The URL is compared after the slash is added, so a base ending in "v2" and one ending in
        // "v2/" count as the same server and reuse the client. A service that a caller fetched
        // earlier keeps pointing at the old URL.
        if (apiRouter == null || !apiRouter.baseUrl.equals(url)) {
            apiRouter = new ApiRouter(url);
        }
        return apiRouter;
    }

    /** The server's base URL, ending with '/'; the now-playing WebSocket is derived from it. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public FriskyApiService getRetrofitService() {
        return retrofitService;
    }
}
