package com.calteto.frisky.friskyandroid.pack0_network.network.servermanager;

import okhttp3.Headers;

/**
 * What NetworkingHelper hands back to serverResponseFromApi. isSucess is true only when the
 * server answered with a JSON body; jsonResponse then holds that body. On failure
 * errorMessageToDisplay holds a text for the user: the one given, or a default one.
 */
public class ApiResponse {

    public static final String DEFAULT_ERROR_MSG = NetworkingHelper.BAD_RESPONSE_INTERNET_ERROR_MSG;

    public boolean isSucess;
    public String jsonResponse;
    public String errorMessageToDisplay;
    public Headers headers;

    public ApiResponse(boolean isSucess) {
        this(isSucess, null);
    }

    public ApiResponse(boolean isSucess, String errorMessage) {
        this.isSucess = isSucess;
        // A null message falls back to DEFAULT_ERROR_MSG, so after these two constructors
        // errorMessageToDisplay is never null.
        this.errorMessageToDisplay = (errorMessage != null) ? errorMessage : DEFAULT_ERROR_MSG;
    }

    /**
     * This constructor sets no error message, so errorMessageToDisplay stays null.
     */
    public ApiResponse(boolean isSucess, String json, Headers headers) {
        this.isSucess = isSucess;
        this.jsonResponse = json;
        this.headers = headers;
    }
}
