/*
 * Gson reads the server's playback/download URL reply into these nested holders. Any key missing
 * from the body leaves its field null, so the player checks each level for null before it reads
 * the path.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the playback/download URL reply:
 * {"data":{"success":true, "mp3_url":{"path":"http://..."}, "error":null}}.
 * When success is false, error holds the text to show.
 */
public class EpisodeValidUrlRes {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        /**
         * A Boolean, not a boolean, so a reply without this key reads as null rather than false;
         * callers test it with Boolean.TRUE.equals.
         */
        @SerializedName("success")
        @Expose
        private Boolean success;

        @SerializedName("mp3_url")
        @Expose
        private Mp3Url mp3Url;

        @SerializedName("error")
        @Expose
        private String error;

        public Boolean getSuccess() {
            return success;
        }

        public Mp3Url getMp3Url() {
            return mp3Url;
        }

        public String getError() {
            return error;
        }
    }

    public static class Mp3Url {

        /**
         * FriskyMusicPlayer uses this value directly as the episode's stream URL it hands to the
         * player.
         */
        @SerializedName("path")
        @Expose
        private String path;

        public String getPath() {
            return path;
        }
    }
}
