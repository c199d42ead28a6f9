/*
 * Maps a user's login details, token and subscriber flag to ORMLite columns, with the numeric user
 * ID as primary key.
 */
package com.calteto.frisky.friskyandroid.pack2_dash.models;

import com.j256.ormlite.field.DatabaseField;

public class UserDetails {

    @DatabaseField(columnName = "user_id", id = true)
    public int userId;
    @DatabaseField(columnName = "email_id")
    public String emailId;
    @DatabaseField(columnName = "password")
    public String password;
    @DatabaseField(columnName = "token")
    public String token;
    @DatabaseField(columnName = "login_type")
    public int loginType;
    @DatabaseField(columnName = "is_subscriber")
    public boolean isSubscriber;
}
