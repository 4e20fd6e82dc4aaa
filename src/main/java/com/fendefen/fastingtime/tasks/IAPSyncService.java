/*
 * Mirrors the user's Play Billing in-app purchases into EntitlementStore each time this service is
 * created, then stops itself. The service lazily builds one BillingClient and asks for in-app
 * purchases once the client is ready. For each purchase it checks the SKU against five known
 * product ids and then locks or unlocks the matching entitlement according to the purchase state.
 * When the client is not yet ready, a call only starts the connection through
 * BillingConnectionListener. Querying, ending the connection and stopping the service happen only
 * in a call that finds the client ready.
 */
package com.fendefen.fastingtime.tasks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.billingclient.api.PurchasesUpdatedListener;

import com.fendefen.fastingtime.util.EntitlementStore;

import java.util.List;

public class IAPSyncService extends Service implements PurchasesUpdatedListener {

    /**
     * Created on first sync and kept for reuse, so every call shares one connection object.
     */
    private com.android.billingclient.api.BillingClient billingClient;

    @Override
    public void onCreate() {
        super.onCreate();

        // Creating the service is what triggers the sync, so no start command is needed for the
        // work to happen.
        syncPurchases();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can start this service but can never bind to it.
        return null;
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<com.android.billingclient.api.Purchase> purchases) {
    }

    /**
     * The store must be initialized before any is/lock/unlock call below reads or writes it.
     */
    final void syncPurchases() {
        if (!EntitlementStore.isInitialized()) {
            EntitlementStore.initialize(this);
        }

        if (billingClient == null) {
            com.android.billingclient.api.BillingClient.Builder billingClientBuilder = com.android.billingclient.api.BillingClient.newBuilder(this);
            billingClientBuilder.setListener(this);
            billingClient = billingClientBuilder.build();
        }

        // An unready client only starts connecting here, and the method returns without querying
        // or stopping the service.
        if (!billingClient.isReady()) {
            billingClient.startConnection(new BillingConnectionListener(this));
        } else {
            // Only in-app purchases are queried, and subscriptions are not part of this sync.
            com.android.billingclient.api.Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
            // Zero is the billing OK response, and any other code skips the loop but still ends
            // the connection and stops the service.
            if (result.getResponseCode() == 0) {
                for (com.android.billingclient.api.Purchase purchase : result.getPurchasesList()) {
                    try {
                        // Purchases in state 2 revoke the matching entitlement, those in state 0
                        // grant it, and any other state leaves the store untouched.
                        if (purchase.getPurchaseState() == 2) {
                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.bundle")) {
                                // Each lock and unlock is guarded by the current value, so the
                                // store is written only when the entitlement actually changes.
                                if (EntitlementStore.isBundleUnlocked()) {
                                    EntitlementStore.lockBundle();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.removeadvertisement")) {
                                if (EntitlementStore.isRemoveAdsUnlocked()) {
                                    EntitlementStore.lockRemoveAds();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.widget")) {
                                if (EntitlementStore.isWidgetUnlocked()) {
                                    EntitlementStore.lockWidget();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.onlinebackgrounds")) {
                                if (EntitlementStore.isOnlineBackgroundsUnlocked()) {
                                    EntitlementStore.lockOnlineBackgrounds();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.cloud")) {
                                if (EntitlementStore.isCloudUnlocked()) {
                                    EntitlementStore.lockCloud();
                                }
                            }
                        } else if (purchase.getPurchaseState() == 0) {

                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.bundle")) {
                                if (!EntitlementStore.isBundleUnlocked()) {
                                    EntitlementStore.unlockBundle();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.removeadvertisement")) {
                                if (!EntitlementStore.isRemoveAdsUnlocked()) {
                                    EntitlementStore.unlockRemoveAds();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.widget")) {
                                if (!EntitlementStore.isWidgetUnlocked()) {
                                    EntitlementStore.unlockWidget();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.iap.onlinebackgrounds")) {
                                if (!EntitlementStore.isOnlineBackgroundsUnlocked()) {
                                    EntitlementStore.unlockOnlineBackgrounds();
                                }
                            }

                            if (purchase.getSku().equals("com.fendefen.fastingtime.cloud")) {
                                if (!EntitlementStore.isCloudUnlocked()) {
                                    EntitlementStore.unlockCloud();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // a failing purchase does not stop the sync of the others
                    }
                }
            }

            // Cleanup runs after every query, whether it succeeded or failed, so each ready sync
            // is a single pass and the service ends with it.
            billingClient.endConnection();
            stopSelf();
        }
    }
}
