/*
 * Gson model of the sign-up reply: status and href at the top level and a data block with a
 * message and success flag; the primitive success reads false when the key is absent.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignUpResponse {

    @Expose
    @SerializedName("data")
    public Data data;

    @Expose
    @SerializedName("href")
    public String href;

    @Expose
    @SerializedName("status")
    public int status;

    public class Data {

        @Expose
        @SerializedName("msg")
        public String msg;

        @Expose
        @SerializedName("success")
        public boolean success;

    }
}
