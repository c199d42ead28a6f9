/*
 * Checks, through SubscriptionActivity and Dashboard against the test server, what a purchase
 * leaves in MyPrefManager under keys 19, 20 and 21 and what the server records for the account.
 * Each test starts from a logged-in account: either one the server already knows, or a new one
 * made by signUp. The server's records are read back through server.purchasesOf. The last test
 * first points frisky.api at a refusing port and then back at the server, to show that a saved
 * purchase survives a failed send and is resent when Dashboard starts.
 */
package com.calteto.frisky.friskyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.calteto.frisky.friskyandroid.pack1_setup.signuplogin.SignUpActivity;
import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionActivity;
import com.calteto.frisky.friskyandroid.pack2_dash.Dashboard;
import com.calteto.frisky.friskyandroid.util.others.MyPrefManager;
import com.calteto.frisky.friskyandroid.util.others.UserSessionManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buying a subscription through the store stand-in, and the retry of an unconfirmed purchase. */
public class StoreTest extends ServerTest {
    /**
     * Used both as the JSON the store delivers and as the purchase_json the server must record, so
     * a match proves the app passed the JSON on unchanged.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"fr_oneyear\",\"purchaseToken\":\"t1\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasAnId() {
        // Set before every test because assertPurchase expects the server to receive exactly this
        // value as android_id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /**
     * Reads one MyPrefManager entry by its numeric key; the tests treat null as "not saved".
     */
    private String pref(int key) {
        return MyPrefManager.getInstance().getData(app, key);
    }

    /** Signs up a new account through SignUpActivity, which then logs it in. */
    private String signUp() {
        // The nanoTime suffix gives every call a new address, so tests sharing one server per
        // class never sign up the same account twice.
        String email = "buyer" + System.nanoTime() + "@example.com";
        try (ActivityController<SignUpActivity> c = Robolectric.buildActivity(SignUpActivity.class).setup()) {
            c.get().emailEditText.setText(email);
            c.get().passwordEditText.setText("secret9");
            c.get().findViewById(R.id.sign_up_btn).performClick();
            // Sign-up answers on OkHttp's threads, so the wait runs the main looper until the
            // session reports a login.
            waitFor("sign-up", () -> UserSessionManager.getInstance().isUserAlreadyLoggedIn(app));
        }
        return email;
    }

    /** SubscriptionDetails as the server recorded it: product type, the device's ANDROID_ID and the JSON. */
    private void assertPurchase(int productType, JsonObject sent) {
        assertEquals(productType, sent.get("product_type").getAsInt());
        assertEquals("a1b2c3d4", sent.get("android_id").getAsString());
        assertEquals(PURCHASE, sent.get("purchase_json").getAsString());
    }

    @Test
    public void buyingFromTheStoreAnswersUnpaidAndKeepsTheGateClosed() {
        logIn("listener@example.com", "secret2");
        // The SHOW_SUBSCRIPTION_SCREEN extra makes Dashboard start SubscriptionActivity; that
        // started intent is then reused so the screen opens as the app opened it.
        Intent intent = new Intent(app, Dashboard.class).putExtra("SHOW_SUBSCRIPTION_SCREEN", "YES");
        Intent opened;
        try (ActivityController<Dashboard> d = Robolectric.buildActivity(Dashboard.class, intent).setup()) {
            opened = shadowOf(d.get()).getNextStartedActivity();
        }
        assertEquals(SubscriptionActivity.class.getName(), opened.getComponent().getClassName());
        try (ActivityController<SubscriptionActivity> c = Robolectric.buildActivity(SubscriptionActivity.class, opened).setup()) {
            c.get().findViewById(R.id.buy_one_year_btn).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("fr_oneyear was not paid for"));
            c.get().findViewById(R.id.buy_one_month_btn).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("fr_onemonth was not paid for"));
            assertNull(pref(20));
            assertNull(pref(19));
            assertNull(pref(21));
            assertFalse(c.get().isFinishing());
        }
        assertFalse(UserSessionManager.getInstance().isSubscribedUser(app));
    }

    @Test
    public void aDeliveredPurchaseIsSavedSentAndSubscribesTheAccount() {
        String email = signUp();
        assertFalse(UserSessionManager.getInstance().isSubscribedUser(app));
        Intent intent = new Intent(app, SubscriptionActivity.class).putExtra("START_LOGIN_ACT_FOR_RESULT", 1);
        try (ActivityController<SubscriptionActivity> c = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup()) {
            // The purchase is delivered straight to the activity's billing client, as if the store
            // had confirmed payment.
            c.get().billingClient.deliverPurchase("fr_oneyear", PURCHASE);
            // The three keys are already written when deliverPurchase returns, before the server
            // has answered.
            assertEquals("YES", pref(20));
            assertEquals(PURCHASE, pref(19));
            assertEquals("fr_oneyear", pref(21));
            waitFor("the server's confirmation", () -> c.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        }
        // Key 19 is cleared once the server confirms the purchase, which is what lets the activity
        // finish with RESULT_OK.
        assertNull(pref(19));
        waitFor("the refreshed token", () -> UserSessionManager.getInstance().isSubscribedUser(app));
        // The server records product type 7 for this fr_oneyear purchase.
        assertPurchase(7, server.purchasesOf(email).get(0));
    }

    @Test
    public void aPendingPurchaseIsResentAtStartAndKeptUntilConfirmed() {
        String email = signUp();
        // Seeds the state an unconfirmed purchase leaves behind: key 20 "YES", key 19 the JSON,
        // key 21 the product.
        MyPrefManager.getInstance().saveData(app, 20, "YES");
        MyPrefManager.getInstance().saveData(app, 19, PURCHASE);
        MyPrefManager.getInstance().saveData(app, 21, "fr_onemonth");

        // the server cannot be reached: the purchase stays saved
        // (created only: the tabs, whose empty lists retry at once against a refusing server, stay unbuilt)
        System.setProperty("frisky.api", "http://127.0.0.1:1/api/v2/");
        try (ActivityController<Dashboard> d = Robolectric.buildActivity(Dashboard.class).create()) {
            // The resend shows a dialog while it runs; its closing marks the failed request as
            // finished.
            waitFor("the failed request", () -> !ShadowDialog.getLatestDialog().isShowing());
            d.destroy();
        }
        assertEquals(PURCHASE, pref(19));
        assertTrue(server.purchasesOf(email).isEmpty());

        // Back to the real server; setup() now builds the tabs as well, and Dashboard's start
        // resends the saved purchase.
        System.setProperty("frisky.api", server.apiUrl());
        try (ActivityController<Dashboard> d = Robolectric.buildActivity(Dashboard.class).setup()) {
            waitFor("the confirmed purchase", () -> pref(19) == null);
            waitFor("the refreshed token", () -> UserSessionManager.getInstance().isSubscribedUser(app));
        }
        // The resent fr_onemonth purchase is recorded with product type 2.
        assertPurchase(2, server.purchasesOf(email).get(0));
    }
}
