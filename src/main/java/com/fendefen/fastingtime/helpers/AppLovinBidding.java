/*
 * Keeps one shared interstitial ad in static state. init starts the AppLovin SDK with the "max"
 * mediation provider, and once the SDK reports it is initialized, it calls loadAd. loadAd builds
 * the interstitial and its listener on the first call, then starts a load unless one is already
 * running. The listener clears the loading flag, reloads after the ad is hidden or fails to
 * display, and retries failed loads with growing delays. showAd shows the ad only when isReady
 * holds; otherwise it may start a load and returns false.
 */
package com.fendefen.fastingtime.helpers;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AdSettings;
import com.fendefen.fastingtime.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.TimeUnit;

public class AppLovinBidding {

    private static MaxInterstitialAd interstitial;
    /**
     * Set only in the SDK initialization callback; until then loadAd does nothing.
     */
    private static boolean appLovinReady = false;
    /**
     * Blocks overlapping loads; it is cleared when a load succeeds, a load fails, or the ad fails
     * to display.
     */
    private static boolean isLoadingAd = false;
    /**
     * Counts failed loads in a row and is reset to zero when a load succeeds.
     */
    private static int retryAttempt = 0;

    // Channel to UI
    private static MethodChannel getUIChannel() {
        // Builds a new channel on each call and returns null while no engine is attached.
        if(MainActivity.engine != null) {
            return new MethodChannel(MainActivity.engine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/ui");
        }
        return null;
    }

    public static void init(Activity context) {

        String[] testDeviceIds = new String[0];
        AdSettings.setDataProcessingOptions(testDeviceIds);

        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // AppLovin SDK is initialized, start loading ads
                appLovinReady = true;
                loadAd(context);
            }
        });
    }

    /*
     has been ready
     */
    public static boolean isReady() {
        return appLovinReady && interstitial != null && interstitial.isReady();
    }

    /*
      Load interstitial ad
     */
    public static void loadAd(Activity context) {
        if(appLovinReady && !isLoadingAd) {

            if (interstitial == null) {
                // Built once and then reused, so the listener keeps the first Activity passed in
                // and uses it for every later reload.
                interstitial = new MaxInterstitialAd("YOUR_AD_UNIT_ID", context);
                interstitial.setListener(new MaxAdListener() {
                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                        isLoadingAd = false;
                        loadAd(context);
                    }

                    @Override
                    public void onAdHidden(final MaxAd maxAd) {
                        // Starts the next load right away so a later showAd call can find a ready
                        // ad.
                        loadAd(context);
                    }

                    @Override
                    public void onAdClicked(final MaxAd ad) {

                    }

                    @Override
                    public void onAdLoaded(final MaxAd ad) {
                        isLoadingAd = false;
                        retryAttempt = 0;
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, final MaxError error) {
                        // Interstitial ad failed to load. Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds).
                        isLoadingAd = false;
                        retryAttempt++;
                        // The delay in seconds is 2 to the power of min(6, retryAttempt). The
                        // first failure waits 2 s, the third waits 8 s, and the sixth and later
                        // wait 64 s.
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                        // Handler() binds to the looper of the thread that runs this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(context);
                            }
                        }, delayMillis);
                    }

                    @Override
                    public void onAdDisplayed(final MaxAd ad) {

                    }
                });
            }
            // Set before the load starts, so any call that arrives while the load is running is
            // skipped.
            isLoadingAd = true;
            interstitial.loadAd();
        }
    }

    public static boolean showAd(Activity activity) {
        if(isReady()) {
            interstitial.showAd();
            return true;
        } else {
            if(!isLoadingAd) {
                // The flag is checked here and again inside loadAd, so a load that is already
                // running is not restarted.
                AppLovinBidding.loadAd(activity);
            }
            return false;
        }
    }

}
