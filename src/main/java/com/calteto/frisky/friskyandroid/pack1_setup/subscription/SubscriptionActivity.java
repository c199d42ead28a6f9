/*
 * Shows two buy buttons, hands the chosen product id to the billing client and reports the result
 * to the server. The billing client is built with this activity as its purchase listener, so
 * results come back through onPurchaseFailed or onPurchased. A failure only logs and shows a
 * toast. A purchase is saved to the preferences and then sent with the user token and the device's
 * ANDROID_ID. handleSubscriptionRes closes the screen only when the server reply reports success;
 * otherwise the screen stays open and shows the server's message or the networking error.
 */
package com.calteto.frisky.friskyandroid.pack1_setup.subscription;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;

import com.android.vending.billing.BillingClientStandIn;
import com.calteto.frisky.friskyandroid.R;
import com.calteto.frisky.friskyandroid.pack0_network.app.FriskyActivity;
import com.calteto.frisky.friskyandroid.pack0_network.network.models.LoginResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.requests.SubscriptionRequest;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.ApiResponse;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.MyJsonParser;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;
import com.calteto.frisky.friskyandroid.util.fonts.CustomButton;
import com.calteto.frisky.friskyandroid.util.others.Logger;
import com.calteto.frisky.friskyandroid.util.others.MyPrefManager;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;
import com.calteto.frisky.friskyandroid.util.others.Utilities;

/**
 * Offers the one-year and one-month subscriptions. A purchase from the store is first saved in
 * the preferences (status "YES", the purchase JSON and the product id) and then sent to the
 * server; the purchase JSON is cleared only once the server confirms it, so Dashboard resends an
 * unconfirmed purchase on its next start.
 */
public class SubscriptionActivity extends FriskyActivity implements BillingClientStandIn.PurchaseListener {
    private static final String TAG = "SubscriptionActivity";
    /**
     * These ids go to the billing client as they are. PRODUCT_ONE_YEAR is also compared in
     * updateServerThatProductIsPurchased to pick the product type sent to the server.
     */
    public static final String PRODUCT_ONE_YEAR = "fr_oneyear";
    public static final String PRODUCT_ONE_MONTH = "fr_onemonth";

    /**
     * Assigned in onCreate before initializeViews wires the buttons, so the click handlers find it
     * set.
     */
    public BillingClientStandIn billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pack1_subscription_layout);
        // The activity is passed twice: once as the activity the client works with, and once as
        // the PurchaseListener that receives onPurchased and onPurchaseFailed.
        billingClient = new BillingClientStandIn(SubscriptionActivity.this, SubscriptionActivity.this);
        initializeViews();
    }

    private void initializeViews() {
        ImageButton closeButton = (ImageButton) findViewById(R.id.subscription_close);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing sets no result, so a caller started for a result gets Android's default
                // RESULT_CANCELED.
                finish();
            }
        });

        CustomButton buyOneYearBtn = (CustomButton) findViewById(R.id.buy_one_year_btn);
        buyOneYearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buy buttons use the same billing client; only the product id passed
                // differs.
                billingClient.purchase(SubscriptionActivity.this, PRODUCT_ONE_YEAR);
            }
        });

        CustomButton buyOneMonthBtn = (CustomButton) findViewById(R.id.buy_one_month_btn);
        buyOneMonthBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                billingClient.purchase(SubscriptionActivity.this, PRODUCT_ONE_MONTH);
            }
        });
    }

    @Override
    public void onPurchaseFailed(String productId, String message) {
        Logger.log(TAG, "purchase of " + productId + " failed: " + message);
        // Nothing is written to the preferences on failure, so there is nothing to resend later.
        Utilities.showToast(SubscriptionActivity.this, message);
    }

    @Override
    public void onPurchased(String productId, String purchaseJson) {
        Logger.log(TAG, "purchased " + productId);
        // Saved before the server call, in the form Dashboard.checkIfThisUserHasSubscriptionRequestPending reads.
        MyPrefManager.getInstance().saveData(SubscriptionActivity.this, MyPrefManager.SUBSCRIPTION_PURCHASE_STATUS, "YES");
        MyPrefManager.getInstance().saveData(SubscriptionActivity.this, MyPrefManager.SUBSCRIPTION_PURCHASE_REQUEST_DATA, purchaseJson);
        MyPrefManager.getInstance().saveData(SubscriptionActivity.this, MyPrefManager.SUBSCRIPTION_PRODUCT_ID, productId);
        updateServerThatProductIsPurchased(productId, purchaseJson);
    }

    /**
     * Sends the purchase as Dashboard does when it retries one: "fr_oneyear" is product type 7,
     * anything else type 2.
     */
    private void updateServerThatProductIsPurchased(String productID, String jsonObject) {
        int productTypeInt;
        // For example, "fr_oneyear" gives 7, and "fr_onemonth" or any other id gives 2.
        if (productID.equals(PRODUCT_ONE_YEAR)) {
            productTypeInt = 7;
        } else {
            productTypeInt = 2;
        }
        String tokenString = UserSessionManager.getInstance().getToken(this);
        // The device id is read from the secure settings and sent as android_id in
        // SubscriptionDetails.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SubscriptionDetails subscriptionDetails = new SubscriptionDetails(productTypeInt, androidId, jsonObject);
        new NetworkingHelper(new SubscriptionRequest(SubscriptionActivity.this, subscriptionDetails, tokenString)) {
            @Override
            public void serverResponseFromApi(ApiResponse apiResponse) {
                // The reply is handled here, in the anonymous helper's callback.
                handleSubscriptionRes(apiResponse);
            }
        };
    }

    private void handleSubscriptionRes(ApiResponse apiResponse) {
        // The token is refreshed whatever the outcome, as Dashboard does, so the saved subscriber
        // flag follows the server.
        UserSessionManager.getInstance().updateToken(SubscriptionActivity.this, null);
        LoginResponse subscriptionRes = MyJsonParser.parseClass(apiResponse.jsonResponse, LoginResponse.class);
        // Success needs a parsed reply, a data object and success set to true; any missing part
        // falls through to the message branches.
        if (subscriptionRes != null && subscriptionRes.data != null && subscriptionRes.data.success) {
            // Only the purchase JSON is cleared. The "YES" status and the product id stay saved.
            MyPrefManager.getInstance().saveData(SubscriptionActivity.this, MyPrefManager.SUBSCRIPTION_PURCHASE_REQUEST_DATA, null);
            // Only the presence of the extra is checked, not its value. Without the extra, finish
            // leaves the default result.
            if (getIntent().hasExtra("START_LOGIN_ACT_FOR_RESULT")) {
                setResult(RESULT_OK);
            }
            finish();
        } else if (subscriptionRes != null && subscriptionRes.data != null && subscriptionRes.data.msg != null) {
            Utilities.showToast(SubscriptionActivity.this, subscriptionRes.data.msg);
        } else if (apiResponse.errorMessageToDisplay != null) {
            Utilities.showToast(SubscriptionActivity.this, apiResponse.errorMessageToDisplay);
        }
    }
}
