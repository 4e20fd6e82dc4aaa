package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's (UMP) ConsentInformation (ad service, not served): no network;
 * it answers on the main looper as for a user where consent is required (EEA). An update turns
 * UNKNOWN into REQUIRED with a form available; a shown form makes the status OBTAINED; reset
 * forgets both.
 */
public class ConsentInformation {
    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    static final ConsentInformation INSTANCE = new ConsentInformation();
    int status = ConsentStatus.UNKNOWN;
    boolean formAvailable;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (status == ConsentStatus.UNKNOWN) status = ConsentStatus.REQUIRED;
            formAvailable = true;
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return status;
    }

    public boolean isConsentFormAvailable() {
        return formAvailable;
    }

    public boolean canRequestAds() {
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    public void reset() {
        status = ConsentStatus.UNKNOWN;
        formAvailable = false;
    }
}
