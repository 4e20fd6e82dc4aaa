package com.fendefen.fastingtime.tasks;

import com.android.billingclient.api.BillingClientStateListener;

/**
 * Runs the purchase sync again once billing is connected; without a connection the service stops.
 */
public class BillingConnectionListener implements BillingClientStateListener {

    private final IAPSyncService service;

    public BillingConnectionListener(IAPSyncService service) {
        this.service = service;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == 0) {
            service.syncPurchases();
        } else {
            service.stopSelf();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
