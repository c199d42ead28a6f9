/*
 * Pairs the purchase details with the user's token for NetworkingHelper under
 * SUBSCRIPTION_REQUEST, and the constructor always passes true, so a progress dialog shows.
 * FriskyApiService.subscribeToFrisky takes the same pair: the token as a query parameter and the
 * details as a JSON body.
 */
package com.calteto.frisky.friskyandroid.pack0_network.network.requests;

import android.content.Context;

import com.calteto.frisky.friskyandroid.pack1_setup.subscription.SubscriptionDetails;
import com.calteto.frisky.friskyandroid.pack0_network.network.servermanager.NetworkingHelper;

/**
 * Tells the server about a store purchase for the user with this token.
 */
public class SubscriptionRequest extends BaseApiRequest {
    public SubscriptionDetails subscriptionDetails;
    public String token;

    public SubscriptionRequest(Context context, SubscriptionDetails subscriptionDetails, String token) {
        super(context, NetworkingHelper.SUBSCRIPTION_REQUEST, "Subscription", true);
        this.subscriptionDetails = subscriptionDetails;
        this.token = token;
    }
}
