package com.fendefen.fastingtime.tasks;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.a.a.a.k;

import com.fendefen.fastingtime.util.EntitlementStore;

import java.util.List;

public class IAPSyncService extends Service implements k {

    private c.a.a.a.c_2 billingClient;

    @Override
    public void onCreate() {
        super.onCreate();

        syncPurchases();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void a(int responseCode, List<c.a.a.a.j> purchases) {
    }

    final void syncPurchases() {
        if (!EntitlementStore.isInitialized()) {
            EntitlementStore.initialize(this);
        }

        if (billingClient == null) {
            c.a.a.a.c_2.a_2 billingClientBuilder = new c.a.a.a.c_2.a_2(this);
            billingClientBuilder.a(this);
            billingClient = billingClientBuilder.a();
        }

        if (!billingClient.b()) {
            billingClient.a(new BillingConnectionListener(this));
        } else {
            c.a.a.a.j.a_2 result = billingClient.a("inapp");
            if (result.b() == 0) {
                for (c.a.a.a.j purchase : result.a()) {
                    try {
                        if (purchase.b() == 2) {
                            if (purchase.e().equals("com.fendefen.fastingtime.iap.bundle")) {
                                if (EntitlementStore.isBundleUnlocked()) {
                                    EntitlementStore.lockBundle();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.iap.removeadvertisement")) {
                                if (EntitlementStore.isRemoveAdsUnlocked()) {
                                    EntitlementStore.lockRemoveAds();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.iap.widget")) {
                                if (EntitlementStore.isWidgetUnlocked()) {
                                    EntitlementStore.lockWidget();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.iap.onlinebackgrounds")) {
                                if (EntitlementStore.isOnlineBackgroundsUnlocked()) {
                                    EntitlementStore.lockOnlineBackgrounds();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.cloud")) {
                                if (EntitlementStore.isCloudUnlocked()) {
                                    EntitlementStore.lockCloud();
                                }
                            }
                        } else if (purchase.b() == 0) {

                            if (purchase.e().equals("com.fendefen.fastingtime.iap.bundle")) {
                                if (!EntitlementStore.isBundleUnlocked()) {
                                    EntitlementStore.unlockBundle();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.iap.removeadvertisement")) {
                                if (!EntitlementStore.isRemoveAdsUnlocked()) {
                                    EntitlementStore.unlockRemoveAds();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.iap.widget")) {
                                if (!EntitlementStore.isWidgetUnlocked()) {
                                    EntitlementStore.unlockWidget();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.iap.onlinebackgrounds")) {
                                if (!EntitlementStore.isOnlineBackgroundsUnlocked()) {
                                    EntitlementStore.unlockOnlineBackgrounds();
                                }
                            }

                            if (purchase.e().equals("com.fendefen.fastingtime.cloud")) {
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

            billingClient.a();
            stopSelf();
        }
    }
}
