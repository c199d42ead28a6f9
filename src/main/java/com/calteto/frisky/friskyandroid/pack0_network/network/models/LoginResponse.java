/*
 * Gson model of the login reply: a status code and href, plus a data block with the success flag,
 * message, token and the member's profile. The nested classes are inner (non-static) and are
 * filled only through Gson; nothing shown constructs them.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse {
    
    @Expose
    @SerializedName("data")
    public Data data;
    
    @Expose
    @SerializedName("href")
    public String href;
    
    /**
     * Primitive, so it reads 0 when the key is absent.
     */
    @Expose
    @SerializedName("status")
    public int status;

    public class Data {

        @Expose
        @SerializedName("member")
        public Member member;
        
        @Expose
        @SerializedName("msg")
        public String msg;
        
        @Expose
        @SerializedName("success")
        public boolean success;
        
        @Expose
        @SerializedName("token")
        public String token;

        public class Member {
            
            /**
             * Typed as Object so any JSON value fits: a string arrives as a String, an object as a
             * map, and null stays null.
             */
            @Expose
            @SerializedName("avatar")
            public Object avatar;
            
            @Expose
            @SerializedName("email")
            public String email;
            
            @Expose
            @SerializedName("firstName")
            public Object firstName;
            
            @Expose
            @SerializedName("id")
            public String id;
            
            @Expose
            @SerializedName("lastName")
            public Object lastName;
            
            /**
             * Boxed, so a missing key leaves null rather than false.
             */
            @Expose
            @SerializedName("subscribed")
            public Boolean subscribed;
            
            @Expose
            @SerializedName("timezone")
            public Object timezone;
            
            @Expose
            @SerializedName("timezoneOffset")
            public String timezoneOffset;
            
            @Expose
            @SerializedName("username")
            public String username;

        }
    }
}
