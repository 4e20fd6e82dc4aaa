/*
 * Launches MainActivity under Robolectric and drives its ads, gdpr and store channels through
 * Dart.call, checking each answer against the expected sequence of states. Before each test the
 * reflected singleton field and the consent information are cleared, since both outlive a single
 * test within the process. The ads test also listens on the engine's messenger for calls sent back
 * toward Dart.
 */
package com.fendefen.fastingtime;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fendefen.fastingtime.helpers.GDPRHelper;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void launch() throws Exception {
        // Consent state lives in process-wide singletons: forget it before MainActivity takes the helper.
        Field instance = GDPRHelper.class.getDeclaredField("_instance");
        // The field is private and static: setAccessible opens it, and a null target sets the
        // class's own value.
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears the consent answers kept by the platform library, so canRequestAds starts out
        // false, as the gdpr tests expect.
        UserMessagingPlatform.getConsentInformation(null).reset();
        // setup runs create, start and resume, and the tests use MainActivity.engine afterwards.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    @Test
    public void adsLoadShowAndReportToDart() {
        List<String> toDart = new ArrayList<>();
        // Collects the method name of each call sent on the ads channel toward Dart, so their
        // order can be checked.
        MainActivity.engine.getDartExecutor().getBinaryMessenger()
                .setDartHandler(Dart.PREFIX + "ads", (call, result) -> toDart.add(call.method));
        // AdmobBidding's state is process-wide and only this test touches it: no ad yet.
        assertEquals(false, Dart.call("ads", "isReady", null));
        // Before init and loadAd, showAd answers false and sends nothing toward Dart, yet isReady
        // then answers true.
        assertEquals(false, Dart.call("ads", "showAd", null));
        assertEquals(true, Dart.call("ads", "isReady", null));

        assertEquals(true, Dart.call("ads", "init", null));
        assertEquals(true, Dart.call("ads", "loadAd", null));
        assertEquals(true, Dart.call("ads", "showAd", null));
        // A shown ad must report exactly ad_shown then ad_closed.
        assertEquals(Arrays.asList("ad_shown", "ad_closed"), toDart);
        assertEquals(true, Dart.call("ads", "isReady", null));
    }

    @Test
    public void gdprLoadShowAndResetFollowTheConsentState() {
        assertEquals(false, Dart.call("gdpr", "show", null));
        assertEquals(false, Dart.call("gdpr", "hasConsentForm", null));
        // load makes a form available and marks consent as required, but ads stay blocked until
        // the form is shown.
        assertEquals(true, Dart.call("gdpr", "load", null));
        assertEquals(true, Dart.call("gdpr", "isRequired", null));
        assertEquals(true, Dart.call("gdpr", "hasConsentForm", null));
        assertEquals(false, Dart.call("gdpr", "canRequestAds", null));

        assertEquals(true, Dart.call("gdpr", "show", null));
        assertEquals(false, Dart.call("gdpr", "isRequired", null));
        assertEquals(true, Dart.call("gdpr", "canRequestAds", null));

        // reset drops both the consent and the loaded form.
        assertEquals(true, Dart.call("gdpr", "reset", null));
        assertEquals(false, Dart.call("gdpr", "canRequestAds", null));
        assertEquals(false, Dart.call("gdpr", "hasConsentForm", null));
    }

    @Test
    public void gdprLoadAndShowObtainsConsent() {
        assertEquals(false, Dart.call("gdpr", "canRequestAds", null));
        // loadAndShow covers both steps of the previous test in one call.
        assertEquals(true, Dart.call("gdpr", "loadAndShow", null));
        assertEquals(true, Dart.call("gdpr", "canRequestAds", null));
    }

    @Test
    public void storeRatingPromptAnswersAsTheReviewFlowEnds() {
        // No Play Store under Robolectric: the real review request fails (PLAY_STORE_NOT_FOUND).
        assertEquals(false, Dart.call("store", "nativeRatingPrompt", null));
    }
}
