package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent SDK's (UMP) ConsentForm (ad service, not served): showing it stands for
 * the user making a choice, so the status becomes OBTAINED and the form is dismissed without error
 * on the main looper.
 */
public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConsentInformation.INSTANCE.status = ConsentInformation.ConsentStatus.OBTAINED;
            listener.onConsentFormDismissed(null);
        });
    }
}
