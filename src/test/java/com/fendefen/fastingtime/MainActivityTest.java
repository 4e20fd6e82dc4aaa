/*
 * Robolectric tests that launch MainActivity with different intents and then drive its platform
 * channels through Dart.call, checking each reply and its effect on Android state. The launch
 * helpers store the running activity in a field that the tests share. A @Before step resets
 * MainActivity's static payload and notification data, and FileProvider's static root cache, so
 * nothing from one test's launch reaches the next. The tests cover the launch payload taken from
 * widget extras, reads and writes of the default preferences, the legacy purchase lookup by
 * SHA-256 key, and sharing text, images or PDFs through a chooser.
 */
package com.fendefen.fastingtime;

import static com.fendefen.fastingtime.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the activity from the latest launch; each launch overwrites it, so onNewIntent and
     * shadow lookups always act on the most recent one.
     */
    private MainActivity activity;

    private MainActivity launch(Intent intent) {
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // the test makes any channel call.
        return activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private MainActivity launch() {
        // The launcher intent carries no widget extras, which is the case in which getPayload
        // answers null.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Before
    public void clearStatics() throws Exception {
        // These statics outlive a single test in the same JVM, so each launch must start with no
        // payload and no notification data.
        MainActivity.payload = null;
        MainActivity.notificationData = null;
        // FileProvider keeps each authority's roots in a static cache: this test's files dir is new
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private, so access is lifted before reading it; get(null) works
        // because the field is static.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void nativePayloadFollowsTheLaunchExtrasUntilCleared() {
        launch();
        assertNull(Dart.call("native", "getPayload", null));

        // The payload comes from the extras: appWidgetId 12 gives "widget:12", and widget_action
        // "iap" gives "widget_action:iap".
        launch(new Intent().putExtra("appWidgetId", 12));
        assertEquals("widget:12", Dart.call("native", "getPayload", null));

        launch(new Intent().putExtra("widget_action", "iap"));
        assertEquals("widget_action:iap", Dart.call("native", "getPayload", null));
        // clearPayload answers true and empties the payload, so the following getPayload is null
        // again.
        assertEquals(true, Dart.call("native", "clearPayload", null));
        assertNull(Dart.call("native", "getPayload", null));
    }

    @Test
    public void newIntentReplacesThePayload() {
        launch(new Intent().putExtra("appWidgetId", 3));
        // A new intent on the running activity replaces the earlier widget payload rather than
        // adding to it.
        activity.onNewIntent(new Intent().putExtra("widget_action", "settings"));
        assertEquals("widget_action:settings", Dart.call("native", "getPayload", null));
    }

    @Test
    public void nativePreferencesRoundTripThroughTheDefaultPreferences() {
        launch();
        Dart.call("nativePreferences", "setString", args("key", "s", "value", "text"));
        Dart.call("nativePreferences", "setInt", args("key", "i", "value", 7));
        Dart.call("nativePreferences", "setLong", args("key", "l", "value", 1765000000000L));
        Dart.call("nativePreferences", "setBool", args("key", "b", "value", true));
        Dart.call("nativePreferences", "setDouble", args("key", "d", "value", 1.5));

        assertEquals("text", Dart.call("nativePreferences", "getString", args("key", "s", "default", "x")));
        assertEquals(7, Dart.call("nativePreferences", "getInt", args("key", "i", "default", 0)));
        // The default differs from the stored value, so a passing check shows that the stored
        // value was read.
        assertEquals(1765000000000L, Dart.call("nativePreferences", "getLong", args("key", "l", "default", 2000000000000L)));
        assertEquals(true, Dart.call("nativePreferences", "getBool", args("key", "b", "default", false)));
        assertEquals(1.5, Dart.call("nativePreferences", "getDouble", args("key", "d", "default", 0.0)));
        // Reading SharedPreferences directly confirms the channel writes to the default
        // preferences file.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getInt("i", 0));

        // Keys never written answer the default sent in the arguments, for each of the types
        // checked.
        assertEquals("x", Dart.call("nativePreferences", "getString", args("key", "never", "default", "x")));
        assertEquals(5, Dart.call("nativePreferences", "getInt", args("key", "never", "default", 5)));
        assertEquals(false, Dart.call("nativePreferences", "getBool", args("key", "never", "default", false)));
        assertEquals(0.25, Dart.call("nativePreferences", "getDouble", args("key", "never", "default", 0.25)));

        // the codec sends a whole number that fits in 32 bits as an Integer
        assertEquals(true, Dart.call("nativePreferences", "setLong", args("key", "small", "value", 5)));
        // Both value and default arrive as Integer, yet getLong answers the Long 5L, so the
        // channel widens the number.
        assertEquals(5L, Dart.call("nativePreferences", "getLong", args("key", "small", "default", 0)));
    }

    @Test
    public void hasPurchasedLooksUpTheKeysDigest() throws Exception {
        launch();
        assertEquals(false, Dart.call("legacyPurchases", "hasPurchased", args("key", "bundle")));

        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // The stored key is the raw SHA-256 bytes of "bundle" decoded as UTF-8 text, the form
        // hasPurchased must compute for the lookup to match.
        String hash = new String(digest.digest("bundle".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        // commit() writes synchronously, so the next channel call already sees the entry.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(hash, true).commit();
        assertEquals(true, Dart.call("legacyPurchases", "hasPurchased", args("key", "bundle")));
        // Only the digest of "bundle" is stored, so any other key still answers false.
        assertEquals(false, Dart.call("legacyPurchases", "hasPurchased", args("key", "other")));
    }

    @Test
    public void shareStartsTheChooserWithTextImageOrPdf() throws Exception {
        launch();
        assertEquals(true, Dart.call("share", "share", args("text", "16 hours done")));
        // The started activity is the chooser; the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        assertEquals("16 hours done", shared.getStringExtra(Intent.EXTRA_TEXT));

        File image = new File(activity.getFilesDir(), "progress.png");
        // The file is created under the files directory, which the test expects to lie within the
        // provider's configured paths.
        image.createNewFile();
        assertEquals(true, Dart.call("share", "share", args("file_path", image.getPath())));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        Uri uri = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The image is shared as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("com.fendefen.fastingtime.ExternalFileProvider", uri.getAuthority());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        File pdf = new File(activity.getFilesDir(), "log.pdf");
        pdf.createNewFile();
        // sharePDF takes the same file_path argument and differs only in the application/pdf type.
        assertEquals(true, Dart.call("share", "sharePDF", args("file_path", pdf.getPath())));
        shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", shared.getType());
    }

    @Test
    public void shareOutsideTheProviderPathsAnswersFalse() {
        launch();
        // FileProvider cannot map a path outside its roots; the channel reports this as a false
        // reply rather than as an error.
        assertEquals(false, Dart.call("share", "share", args("file_path", "/proc/version")));
    }
}
