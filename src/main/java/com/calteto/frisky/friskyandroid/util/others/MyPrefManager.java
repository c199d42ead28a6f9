/*
 * Stores and reads app preferences in the default SharedPreferences, keyed by the decimal text of
 * an int id. getDataModel maps each known id to a Data record holding its key and value type, and
 * saveData and getData use that type to choose the matching typed put or get. Every id listed maps
 * to the string type. Unknown ids yield no Data: saving shows a toast and reading returns null.
 */
package com.calteto.frisky.friskyandroid.util.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helper class to access shared preferences throughout the application
 */
public class MyPrefManager {

    /**
     * Type codes stored in Data.mDataType that select the typed put and get branches.
     */
    private static final int INTEGER = 1;
    private static final int BOOLEAN = 2;
    private static final int STRING = 3;
    private static final int LONG = 4;

    /**
     * Public preference ids; the stored key is the id as text, e.g. MOBILE_DATA_DOWNLOAD_ENABLED
     * is stored under "18".
     */
    public static final int DOWNLOAD_COMPLITE_DIALOG_SHOWN = 17, MOBILE_DATA_DOWNLOAD_ENABLED = 18,
                            SUBSCRIPTION_PURCHASE_REQUEST_DATA = 19, SUBSCRIPTION_PURCHASE_STATUS = 20,
                            SUBSCRIPTION_PRODUCT_ID = 21 , USER_SHARE_FIRST_TIME = 22, FAV_DILOG_SHOWN = 16;

    /**
     * Static so the last preferences object fetched by saveData or getData stays available to
     * getsharedpreference() and to later saveData calls made with a null context.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static MyPrefManager myPrefManager;

    public static MyPrefManager getInstance() {
        if (myPrefManager == null) {
            myPrefManager = new MyPrefManager();
        }

        return myPrefManager;
    }

    public static SharedPreferences getsharedpreference() {
        return preferences;
    }

    /**
     * Returns null for any id not listed here, which saveData and getData treat as an unknown key.
     */
    private Data getDataModel(int id){
        Data data = null;

        switch (id){
            case DOWNLOAD_COMPLITE_DIALOG_SHOWN:
            case MOBILE_DATA_DOWNLOAD_ENABLED:
            case SUBSCRIPTION_PURCHASE_REQUEST_DATA:
            case SUBSCRIPTION_PURCHASE_STATUS:
            case SUBSCRIPTION_PRODUCT_ID:
            case USER_SHARE_FIRST_TIME:
            case FAV_DILOG_SHOWN:
                data = new Data(id, STRING);
                break;
            default:
                Logger.logError("Please handle this key in getDataModel first");
        }

        return data;
    }

    public <A> void saveData(Context context, int dataId, A data) {
        Data dataModel = getDataModel(dataId);

        String key = null;

        if(dataModel != null) {
            key = dataModel.mKey.toString();
            // With a null context the method reuses the preferences object from an earlier call.
            if (context != null)
                preferences = PreferenceManager.getDefaultSharedPreferences(context);

            editor = preferences.edit();

            // Save Data By Type
            switch (dataModel.mDataType) {
                case INTEGER:
                    // Non-string branches unbox the generic value, so a caller passing the wrong
                    // boxed type gets a ClassCastException; with every id currently mapped to
                    // STRING, only the string branch is reached.
                    editor.putInt(key, (int) data);
                    editor.apply();
                    break;

                case BOOLEAN:
                    editor.putBoolean(key, (boolean) data);
                    editor.apply();
                    break;

                case STRING:
                    editor.putString(key, (String) data);
                    editor.apply();
                    break;

                case LONG:
                    editor.putLong(key, (long) data);
                    editor.apply();
                    break;
            }
        }else{
            // Unknown id: nothing is stored and a toast shows the id.
            Utilities.showToast(context, "Please add DataObject first !"+dataId);
        }
    }

    /**
     * Returns null when the context is null or the id is unknown. A missing string key also
     * returns null, while the other types default to 0 or false.
     */
    public <A>A getData(Context context,int dataId) {
        Object data = null;

        if (context != null) {
            Data dataModel = getDataModel(dataId);

            //if data model is null then return dat as null
            if(dataModel != null) {
                String key = dataModel.mKey.toString();
                preferences = PreferenceManager.getDefaultSharedPreferences(context);

                switch (dataModel.mDataType) {
                    case INTEGER:
                        data = preferences.getInt(key, 0);
                        break;

                    case BOOLEAN:
                        data = preferences.getBoolean(key, false);
                        break;

                    case STRING:
                        data = preferences.getString(key, null);
                        break;

                    case LONG:
                        data = preferences.getLong(key, 0);
                        break;
                }
            }
        }

        // The cast is unchecked, so a mismatch between the stored type and the caller's expected
        // type only fails where the caller uses the result.
        return (A)data;
    }


    /**
     * Pairs a preference id with its value type; the id, as text, becomes the SharedPreferences
     * key.
     */
    private class Data{
        private Integer mKey;
        private int mDataType;

        public Data(int key, int dataType)
        {
            mKey = key;
            mDataType = dataType;
        }
    }
}
