/**
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * here serves. There is no store behind it: it answers unpaid (no purchases, no products, a purchase
 * flow that cannot start). Only a test's own call to BillingClient.completePurchase sets a purchase.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setSkusList(List<String> skus) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
