package com.prirerex.Android.entitlement;

/**
 * Adds only the raw JSON text; callers parse it themselves.
 */
public class SubscriptionsResponse extends EntitlementResponse {
    /**
     * <p>
     * A stringified JSON object representing the subscriptionState of the entitlement. You are required to parse
     * the JSON string in order to access and use the values.
     */
    public String subscriptionState = null;
}
