/*
 * Keeps the signed-in user's session in a local database through ORMLite DAOs: a UserDetails
 * record (login type, email, password, token, subscriber flag) and a SocialLoginData record. Each
 * setter reads the first stored UserDetails row or a fresh object, changes one field, deletes the
 * stored rows and writes the object back, so the fields not touched keep their stored values.
 * Getters read the first row and fall back to null, false or the not-logged-in type when the table
 * is empty or the query fails. updateToken logs in again with the stored email/password or social
 * data, saves the returned token and subscriber flag, and reports the outcome through
 * TokenUpdateListener. logoutUserFromThisDevice empties both tables and clears several preference
 * keys.
 */
package com.calteto.frisky.friskyandroid.util.others;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.LoginResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.SocialLoginData;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.LoginRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SocialLoginRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.pack2_dash.models.UserDetails;

import java.util.List;

public class UserSessionManager {
    private static final String TAG = "UserSessionManager";
    /**
     * Created eagerly; the instance holds no fields, and every method opens its own
     * DatabaseHelper, so all session state lives in the database.
     */
    private static final UserSessionManager ourInstance = new UserSessionManager();
    /**
     * Values stored in UserDetails.loginType; updateToken sends only LoginTypeEMAIL down the email
     * path and any other value down the social path.
     */
    public static final int LoginTypeEMAIL = 10;
    public static final int LoginTypeFacebook = 20;
    public static final int LoginTypeGoogle = 30;
    public static final int LoginTypeTwitter = 40;
    /**
     * Returned by getLoginType when no UserDetails row exists.
     */
    private static final int LoginTypeNotLoggedIn = 50;


    public static UserSessionManager getInstance() {
        return ourInstance;
    }

    private UserSessionManager() {
    }

    /**
     * Returns a new empty UserDetails when the table is empty or the query throws, so setters
     * always have an object to modify and save; getActualUserDetailsObj returns null instead.
     */
    private UserDetails getUserDetailsObjToModifyData(Context context) {
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            Dao<UserDetails, Integer> mDao = db.getUserDetailsDao();
            List<UserDetails> arrayList = mDao.queryForAll();
            if (arrayList != null && arrayList.size() > 0) {
                return arrayList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new UserDetails();
    }

    /**
     * Deletes every stored row before writing, so a successful save leaves the passed object as
     * the table's content.
     */
    private void saveUpdatedUserDetailsToDataBase(Context context, UserDetails mUserDetails) {
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            Dao<UserDetails, Integer> mDao = db.getUserDetailsDao();
            // Deletion has its own try block: a failed delete is printed and the write below still
            // runs.
            try {
                List<UserDetails> arrayList = mDao.queryForAll();
                if (arrayList != null && arrayList.size() > 0) {
                    for (UserDetails mUserDetails1 : arrayList) {
                        mDao.delete(mUserDetails1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Dao.CreateOrUpdateStatus status = mDao.createOrUpdate(mUserDetails);
            if (status != null) {
                Logger.log(TAG, status.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other setters, this does a full read, delete and write cycle on each call.
     */
    public void setLoginType(Context context, int loginType) {
        UserDetails userDetails = getUserDetailsObjToModifyData(context);
        userDetails.loginType = loginType;
        saveUpdatedUserDetailsToDataBase(context, userDetails);
    }

    public void saveEmailAndPassword(Context context, String emailId, String password) {
        UserDetails userDetails = getUserDetailsObjToModifyData(context);
        userDetails.emailId = emailId;
        userDetails.password = password;
        saveUpdatedUserDetailsToDataBase(context, userDetails);
    }

    private void saveTokenToDatabase(Context context, String token) {
        UserDetails userDetails = getUserDetailsObjToModifyData(context);
        userDetails.token = token;
        saveUpdatedUserDetailsToDataBase(context, userDetails);
    }

    private void saveSubscriberFlagToDatabase(Context context, boolean isSubscriber) {
        UserDetails userDetails = getUserDetailsObjToModifyData(context);
        userDetails.isSubscriber = isSubscriber;
        saveUpdatedUserDetailsToDataBase(context, userDetails);
    }

    /**
     * Only non-null values are copied, each with its own save; a null response or null data leaves
     * the stored details unchanged. Example: data with a token but a null member updates only the
     * token.
     */
    public void updateUserDetails(Activity context, LoginResponse response) {
        if (response != null) {

            if (response.data != null && response.data.token != null) {
                saveTokenToDatabase(context, response.data.token);
            }
            // subscribed is checked against null, so a missing flag keeps the stored value rather
            // than becoming false.
            if (response.data != null && response.data.member != null && response.data.member.subscribed != null) {
                saveSubscriberFlagToDatabase(context, response.data.member.subscribed);
            }
        }
    }

    /**
     * Returns null on an empty table or a failed query, letting the getters tell that no session
     * is stored.
     */
    private UserDetails getActualUserDetailsObj(Context context) {
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            Dao<UserDetails, Integer> mDao = db.getUserDetailsDao();
            List<UserDetails> arrayList = mDao.queryForAll();
            if (arrayList != null && arrayList.size() > 0) {
                return arrayList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getLoginType(Context context) {
        UserDetails userDetails = getActualUserDetailsObj(context);
        if (userDetails != null) {
            return userDetails.loginType;
        }
        return LoginTypeNotLoggedIn;
    }

    /**
     * The display name comes only from the stored social data, so it is null for a session without
     * a SocialLoginData row.
     */
    public String getDisplayName(Context context)
    {
        SocialLoginData socialLoginData = getSocialLoginData(context);
        if (socialLoginData != null)
        {
            if (socialLoginData.displayName != null)
                return socialLoginData.displayName;

        }
        return null;

    }


    /**
     * The stored UserDetails email is preferred; the social email is used only when no row exists
     * or its emailId is null.
     */
    public String getEmailAddress(Context context) {
        UserDetails userDetails = getActualUserDetailsObj(context);
        if (userDetails != null && userDetails.emailId != null) {
            return userDetails.emailId;
        }
        else {
            SocialLoginData socialLoginData = getSocialLoginData(context);
            if (socialLoginData != null) {
                if (socialLoginData.email != null) {
                    return socialLoginData.email;
                }
            }
        }
        return null;
    }

    private String getPassword(Context context) {
        UserDetails userDetails = getActualUserDetailsObj(context);
        if (userDetails != null) {
            return userDetails.password;
        }
        return null;
    }

    /**
     * Logged in means a stored row with a non-null token; the login type is not checked.
     */
    public boolean isUserAlreadyLoggedIn(Context context) {
        UserDetails userDetails = getActualUserDetailsObj(context);
        if (userDetails != null && userDetails.token != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isSubscribedUser(Context context) {
        UserDetails userDetails = getActualUserDetailsObj(context);
        if (userDetails != null) {
            return userDetails.isSubscriber;
        } else {
            return false;
        }
    }

    public String getToken(Context context) {
        UserDetails userDetails = getActualUserDetailsObj(context);
        if (userDetails != null) {
            return userDetails.token;
        }
        return null;
    }

    /**
     * Three separate try blocks, so a failure in one step does not stop the others from running.
     */
    public void logoutUserFromThisDevice(Activity context) {
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            Dao<UserDetails, Integer> mDao = db.getUserDetailsDao();
            List<UserDetails> arrayList = mDao.queryForAll();
            if (arrayList != null && arrayList.size() > 0) {
                for (UserDetails mUserDetails : arrayList) {
                    mDao.delete(mUserDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DatabaseHelper db = new DatabaseHelper(context);
            Dao<SocialLoginData, Integer> mDao = db.getSocailLoginDao();
            List<SocialLoginData> arrayList = mDao.queryForAll();
            if (arrayList != null && arrayList.size() > 0) {
                for (SocialLoginData mSocialLoginData : arrayList) {
                    mDao.delete(mSocialLoginData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Each key is cleared by saving null for it, including three numeric keys.
            MyPrefManager.getInstance().saveData(context, MyPrefManager.FAV_DILOG_SHOWN, null);
            MyPrefManager.getInstance().saveData(context, MyPrefManager.DOWNLOAD_COMPLITE_DIALOG_SHOWN, null);
            MyPrefManager.getInstance().saveData(context, MyPrefManager.MOBILE_DATA_DOWNLOAD_ENABLED, null);
            MyPrefManager.getInstance().saveData(context, 19, null);
            MyPrefManager.getInstance().saveData(context, 20, null);
            MyPrefManager.getInstance().saveData(context, 21, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletion and creation share one try block here, so a failed delete also skips writing the
     * new social data.
     */
    public void saveSocialLoginData(Activity context, SocialLoginData mSocialLoginData) {
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            Dao<SocialLoginData, Integer> mDao = db.getSocailLoginDao();
            List<SocialLoginData> arrayList = mDao.queryForAll();
            if (arrayList != null && arrayList.size() > 0) {
                for (SocialLoginData mSocialLoginData1 : arrayList) {
                    mDao.delete(mSocialLoginData1);
                }
            }

            Dao.CreateOrUpdateStatus status = mDao.createOrUpdate(mSocialLoginData);
            if (status != null) {
                Logger.log(TAG, status.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the first stored social row, or null when none exists or the query fails.
     */
    private SocialLoginData getSocialLoginData(Context context) {
        try {
            DatabaseHelper db = new DatabaseHelper(context);
            Dao<SocialLoginData, Integer> mDao = db.getSocailLoginDao();
            List<SocialLoginData> arrayList = mDao.queryForAll();
            if (arrayList != null && arrayList.size() > 0) {
                return arrayList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * onTokenUpdated carries a result, or false when no session or credentials exist; the second
     * method is called with true whenever the request fails, returns nothing usable, or its
     * handling throws.
     */
    public interface TokenUpdateListener {
        void onTokenUpdated(boolean status);

        void tokenUpdateFailedBecauseOfInternetButUserCanGoToOfflineSets(boolean status);
    }

    /**
     * With no token stored the listener gets onTokenUpdated(false) and no request is made; an
     * exception while dispatching reports the same.
     */
    public void updateToken(final Activity activity, final TokenUpdateListener mTokenUpdateListener) {
        try {
            if (isUserAlreadyLoggedIn(activity)) {
                if (getLoginType(activity) == LoginTypeEMAIL) {
                    updateTokenFoeEmailLogin(activity, mTokenUpdateListener);
                } else {
                    updateTokenFoeSocailLogin(activity, mTokenUpdateListener);
                }
            } else {
                if (mTokenUpdateListener != null) {
                    mTokenUpdateListener.onTokenUpdated(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mTokenUpdateListener != null) {
                mTokenUpdateListener.onTokenUpdated(false);
            }
        }
    }

    /**
     * Needs both values: the email can come from social data through getEmailAddress, but the
     * password only from UserDetails, so a missing password ends with onTokenUpdated(false).
     */
    private void updateTokenFoeEmailLogin(final Activity activity, final TokenUpdateListener mTokenUpdateListener) {
        Logger.log(TAG, "loginType email");
        String email = getEmailAddress(activity);
        String password = getPassword(activity);

        if (email != null && password != null) {
            // The outcome is handled in this anonymous subclass's serverResponseFromApi; the
            // listener is never called from this method on this branch.
            new NetworkingHelper(new LoginRequest(activity, email, password, false)) {
                @Override
                public void serverResponseFromApi(ApiResponse response) {
                    try {
                        if (response != null) {
                            if (response.isSucess) {
                                // The parsed details are stored before the listener is told, and
                                // the listener receives data.success as sent by the server; a null
                                // parse result throws on response1.data and ends in the catch
                                // block below.
                                final LoginResponse response1 = MyJsonParser.parseClass(response.jsonResponse, LoginResponse.class);
                                updateUserDetails(activity, response1);
                                if (mTokenUpdateListener != null) {
                                    if (response1.data != null) {
                                        mTokenUpdateListener.onTokenUpdated(response1.data.success);
                                    } else {
                                        mTokenUpdateListener.onTokenUpdated(false);
                                    }
                                }

                            } else {
                                // A failed API response shows its error message and reports the
                                // failure with true.
                                Utilities.showToast(activity, response.errorMessageToDisplay);
                                if (mTokenUpdateListener != null) {
                                    mTokenUpdateListener.tokenUpdateFailedBecauseOfInternetButUserCanGoToOfflineSets(true);
                                }
                            }
                        } else {
                            // A null response is reported the same way as a failed one.
                            if (mTokenUpdateListener != null) {
                                mTokenUpdateListener.tokenUpdateFailedBecauseOfInternetButUserCanGoToOfflineSets(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mTokenUpdateListener != null) {
                            mTokenUpdateListener.tokenUpdateFailedBecauseOfInternetButUserCanGoToOfflineSets(true);
                        }
                    }
                }
            };
        } else {
            Logger.log(TAG, "email pass null");
            if (mTokenUpdateListener != null) {
                mTokenUpdateListener.onTokenUpdated(false);
            }
        }
    }

    private void updateTokenFoeSocailLogin(final Activity activity, final TokenUpdateListener mTokenUpdateListener) {
        Logger.log(TAG, "loginType Socail");

        // Without stored social data no request is made and the listener gets
        // onTokenUpdated(false).
        SocialLoginData mSocialLoginData = getSocialLoginData(activity);
        if (mSocialLoginData != null) {
            Logger.log(TAG, "mSocialLoginData not null so update token");
            new NetworkingHelper(new SocialLoginRequest(activity, mSocialLoginData, "", false)) {
                @Override
                public void serverResponseFromApi(ApiResponse response) {
                    try {
                        // The response is used without a null check; a null response throws here
                        // and is handled by the catch block.
                        LoginResponse response1 = MyJsonParser.parseClass(response.jsonResponse, LoginResponse.class);
                        if (response1 != null) {
                            if (response1.data != null) {
                                // Unlike the email path, details are saved only when data.success
                                // is true, so a refused login keeps the old token.
                                if (response1.data.success) {
                                    updateUserDetails(activity, response1);

                                    if (mTokenUpdateListener != null) {
                                        mTokenUpdateListener.onTokenUpdated(true);
                                    }
                                } else {
                                    // The server's message is shown and the failure reported with
                                    // true, the same as a network failure.
                                    Utilities.showToast(activity, response1.data.msg);
                                    if (mTokenUpdateListener != null) {
                                        mTokenUpdateListener.tokenUpdateFailedBecauseOfInternetButUserCanGoToOfflineSets(true);
                                    }
                                }
                            } else if (mTokenUpdateListener != null) {
                                mTokenUpdateListener.onTokenUpdated(false);
                            }
                        } else {
                            if (mTokenUpdateListener != null) {
                                mTokenUpdateListener.tokenUpdateFailedBecauseOfInternetButUserCanGoToOfflineSets(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mTokenUpdateListener != null) {
                            mTokenUpdateListener.tokenUpdateFailedBecauseOfInternetButUserCanGoToOfflineSets(true);
                        }
                    }
                }
            };
        } else {
            Logger.log(TAG, "mSocialLoginData null");
            if (mTokenUpdateListener != null) {
                mTokenUpdateListener.onTokenUpdated(false);
            }
        }
    }


}
