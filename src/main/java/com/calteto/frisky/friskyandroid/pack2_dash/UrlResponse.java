package com.calteto.frisky.friskyandroid.pack2_dash;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a plain-text reply, {"data":"<message>"}; the download flow shows the message
 * when the URL reply is not an EpisodeValidUrlRes.
 */
public class UrlResponse {

    /**
     * The message itself, as a string rather than an object.
     */
    @Expose
    @SerializedName("data")
    public String data;
}
