package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' AdapterStatus (ad service, not served): no members are called. */
public interface AdapterStatus {
}
