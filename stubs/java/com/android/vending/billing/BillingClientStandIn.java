/*
 * Stand-in for the app store's billing service, which cannot be had here. Every purchase asked
 * for answers unpaid. Only a test's own call to deliverPurchase can hand the listener a purchase;
 * nothing in the app calls it.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public class BillingClientStandIn {

    public interface PurchaseListener {
        void onPurchased(String productId, String purchaseJson);

        void onPurchaseFailed(String productId, String message);
    }

    private final PurchaseListener listener;

    /**
     * The context is what the store's client binds its service with; the stand-in has no service
     * to bind.
     */
    public BillingClientStandIn(Context context, PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * The store's purchase screen is absent, so the purchase of productId ends unpaid.
     */
    public void purchase(Activity activity, String productId) {
        listener.onPurchaseFailed(productId, "The store is not available: " + productId + " was not paid for");
    }

    /**
     * For tests only: hands the listener a completed purchase of productId, with the store's
     * purchase JSON.
     */
    public void deliverPurchase(String productId, String purchaseJson) {
        listener.onPurchased(productId, purchaseJson);
    }
}
