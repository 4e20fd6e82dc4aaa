package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' LoadAdError (ad service, not served); the stand-in never reports one. */
public class LoadAdError extends AdError {
}
