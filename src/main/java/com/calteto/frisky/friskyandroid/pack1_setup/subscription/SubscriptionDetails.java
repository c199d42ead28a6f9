package com.calteto.frisky.friskyandroid.pack1_setup.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of the subscription request:
 * {"product_type":7, "android_id":"...", "purchase_json":"<the store's purchase JSON>"}.
 * Product type 7 is the one-year product "fr_oneyear"; any other product is sent as 2.
 */
public class SubscriptionDetails {

    /**
     * SubscriptionActivity only ever sends 7 or 2.
     */
    @Expose
    @SerializedName("product_type")
    public int productType;

    @Expose
    @SerializedName("android_id")
    public String androidId;

    /**
     * Gson writes this as a JSON string, so the store's JSON is escaped inside the body rather
     * than nested as an object.
     */
    @Expose
    @SerializedName("purchase_json")
    public String purchaseJson;

    public SubscriptionDetails(int productType, String androidId, String purchaseJson) {
        this.productType = productType;
        this.androidId = androidId;
        this.purchaseJson = purchaseJson;
    }
}
