/**
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * here serves. There is no store behind it: it answers unpaid (no purchases, no products, a purchase
 * flow that cannot start). Only a test's own call to BillingClient.completePurchase sets a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
