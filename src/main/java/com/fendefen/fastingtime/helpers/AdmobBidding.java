/*
 * Loads and shows one full-screen interstitial ad at a time through the Google Mobile Ads SDK,
 * keeping all state in static fields shared by every caller. init must run first, with
 * MainActivity.engine already set, because it builds the ads method channel that later callbacks
 * use and starts SDK initialization, whose completion triggers the first load. A stored ad is
 * shown by showAd; dismissal or failure to show clears it and preloads the next, while a failed
 * load retries after a growing delay. Shown and closed events are reported to the Flutter side
 * over the ads channel.
 */
package com.fendefen.fastingtime.helpers;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.MobileAds;
import com.fendefen.fastingtime.MainActivity;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.TimeUnit;

public class AdmobBidding {
    /**
     * Set only in init; the full-screen callbacks send ad_shown and ad_closed through it.
     */
    private static MethodChannel _adsChannel;
    private static boolean withMediation = true;
    private static String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private static InterstitialAd interstitial;
    /**
     * Built on the first load and reused by retries; cleared after an ad is dismissed or fails to
     * show, so the next load builds a new one.
     */
    private static AdRequest adRequest;
    /**
     * Set when a load starts and cleared by either load callback, so at most one load runs at a
     * time.
     */
    private static boolean isLoadingAd;
    /**
     * Counts consecutive failed loads and sets the retry delay; success resets it.
     */
    private static int retryAttempt;

    /**
     * Builds a new channel on each call, or returns null while no Flutter engine is attached.
     */
    private static MethodChannel getUIChannel() {
        FlutterEngine engine = MainActivity.engine;
        if (engine != null) {
            return new MethodChannel(
                    engine.getDartExecutor().getBinaryMessenger(),
                    "com.fendefen.fastingtime/ui"
            );
        } else {
            return null;
        }
    }

    /**
     * Without mediation the fixed id replaces the default first, then a non-null, non-empty
     * adUnitId overrides either one.
     */
    public static void init(Activity context, boolean withMediation, String adUnitId) {
        AdmobBidding.withMediation = withMediation;

        if (!withMediation)
            AdmobBidding.adUnitId =
                    "ca-app-pub-0000000000000000/0000000000";

        if (adUnitId != null && adUnitId.length() > 0)
            AdmobBidding.adUnitId = adUnitId;

        // MainActivity.engine is dereferenced without a check, so init needs a running engine.
        _adsChannel = new MethodChannel(
                MainActivity.engine.getDartExecutor().getBinaryMessenger(),
                "com.fendefen.fastingtime/ads"
        );

        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(
                    InitializationStatus initializationStatus) {
                for (String adapterClass : initializationStatus.getAdapterStatusMap().keySet()) {
                }

                // The first load starts only once the SDK reports initialization complete.
                AdmobBidding.loadAd(context);
            }
        });
    }

    public static boolean isReady() {
        return AdmobBidding.interstitial != null;
    }

    public static void loadAd(Activity context) {
        // A call while a load is in flight returns at once; that load's callbacks schedule
        // whatever comes next.
        if (AdmobBidding.isLoadingAd) return;
        AdmobBidding.isLoadingAd = true;

        if (AdmobBidding.adRequest == null)
            AdmobBidding.adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, adUnitId, AdmobBidding.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AdmobBidding.isLoadingAd = false;
                AdmobBidding.interstitial = interstitialAd;
                // Success resets the backoff, so the next failure waits 2 seconds again.
                AdmobBidding.retryAttempt = 0;

                AdmobBidding.interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        AdmobBidding.adRequest = null;
                        // Clearing the ad makes isReady false until the preload below succeeds.
                        AdmobBidding.interstitial = null;

                        // Preload the next interstitial ad.
                        AdmobBidding.loadAd(context);

                        // notify
                        AdmobBidding._adsChannel.invokeMethod("ad_closed", null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        AdmobBidding.adRequest = null;
                        AdmobBidding.interstitial = null;

                        // Preload the next interstitial ad.
                        AdmobBidding.loadAd(context);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // notify
                        AdmobBidding._adsChannel.invokeMethod("ad_shown", null);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Interstitial ad failed to load
                AdmobBidding.isLoadingAd = false;
                AdmobBidding.interstitial = null;
                // The delay doubles with each consecutive failure and caps at 2 to the 6th:
                // attempts 1, 2 and 3 wait 2, 4 and 8 seconds, and from the sixth on each retry
                // waits 64 seconds.
                AdmobBidding.retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis(
                        (long) Math.pow(2, Math.min(6, AdmobBidding.retryAttempt)));
                // Handler() binds to the calling thread's Looper, so the retry is posted back to
                // the thread that delivered this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdmobBidding.loadAd(context);
                    }
                }, delayMillis);
            }
        });
    }

    /**
     * Returns true once the stored ad is handed to the SDK; it stays stored until dismissed or
     * failed, so isReady remains true while it is on screen. Otherwise starts a load if none is
     * running and returns false.
     */
    public static boolean showAd(Activity context) {
        if (AdmobBidding.interstitial != null) {
            AdmobBidding.interstitial.show(context);
            return true;
        } else {
            if (!AdmobBidding.isLoadingAd) loadAd(context);
            return false;
        }
    }

}
