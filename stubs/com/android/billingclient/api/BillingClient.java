// Stand-in for Play Billing (com.android.billingclient:billing 1.x), which no registry here serves.
// There is no store to reach: it connects at once and answers unpaid (no purchases).
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    // What the store reports as bought: nothing. Only test code adds to it.
    static final List<Purchase> purchases = new ArrayList<>();

    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(0);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(0, new ArrayList<>(purchases));
    }

    public void endConnection() {
        ready = false;
    }

    public static final class Builder {
        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
