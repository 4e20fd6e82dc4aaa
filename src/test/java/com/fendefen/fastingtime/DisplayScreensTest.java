/*
 * Tests two screens under Robolectric: the screen that picks a fast's display background and the
 * data privacy screen. display stores fast f1 in DataStore with a chosen background, custom image
 * and filter opacity, then starts DisplayActivity on it through the adcID extra. upload puts image
 * files into the UploadImg folder that the background tab lists. Images load asynchronously, so
 * shownColor polls until a bitmap appears and compares its top-left pixel with that of the
 * expected drawable. Menu actions run from the toolbar menu after the main looper idles, and saved
 * choices are read back from DataStore.
 */
package com.fendefen.fastingtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.DisplayMode;
import com.fendefen.fastingtime.model.FastingUnit;
import com.fendefen.fastingtime.model.HeadingMode;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.util.EntitlementStore;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DisplayScreensTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Uploaded backgrounds live in this folder under the app's files. upload writes into it, and
     * the upload tests list it.
     */
    private final File uploads = new File(context.getFilesDir(), "UploadImg");

    /** Stores fast f1 with the given background and filter opacity, and starts the screen on it. */
    private ActivityController<DisplayActivity> display(String backgroundName, String customName, double opacity) {
        Addiction fast = new Addiction();
        fast.id = "f1";
        fast.name = "Fast";
        fast.startDate = DateTime.now();
        fast.displayMode = DisplayMode.Summary;
        fast.headingMode = HeadingMode.GoalHeading;
        fast.fastingUnit = FastingUnit.Hours;
        fast.backgroundName = backgroundName;
        // A non-null custom name marks the background as custom. A null name leaves the fast on a
        // default background or on none.
        fast.isCustomBackground = customName != null;
        fast.customBackgroundName = customName;
        fast.filterOpacity = opacity;
        // Filter setting 1 is the stored baseline that
        // doneWithoutAFilterKeepsTheStoredFilterSetting expects to survive.
        fast.filterSetting = 1;
        new DataStore(context).saveAddiction(fast);
        // setup runs create, start and resume, so the screen has already read f1 when the
        // controller is returned. Tests that deliver results keep the controller so they can pause
        // and resume it.
        return Robolectric.buildActivity(DisplayActivity.class, new Intent(context, DisplayActivity.class).putExtra("adcID", "f1")).setup();
    }

    private File upload(String name, int drawableId) throws Exception {
        uploads.mkdirs();
        File file = new File(uploads, name);
        try (InputStream in = context.getResources().openRawResource(drawableId); FileOutputStream out = new FileOutputStream(file)) {
            // Copies the raw bytes of a drawable resource, so the file is a real image Glide can
            // decode.
            out.write(in.readAllBytes());
        }
        return file;
    }

    /** The top-left pixel of the image the view shows, once Glide has loaded it. */
    private int shownColor(ImageView view) throws Exception {
        // Polls at most 200 times with 20 ms sleeps, about four seconds in all. Glide decodes off
        // the main thread, and only the idled main looper sets the drawable. If no bitmap has
        // arrived by then, the cast below fails the test.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private int pixel(int drawableId) {
        // Decodes the resource directly to get the pixel that the shown image must match.
        return android.graphics.BitmapFactory.decodeResource(context.getResources(), drawableId).getPixel(0, 0);
    }

    private Menu menu(Activity activity) {
        // Idles first so any posted menu rebuild has run before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void showsTheFastsBackgroundWithItsFilter() throws Exception {
        DisplayActivity activity = display("bg_yoga", null, 40).get();
        assertEquals(pixel(R.drawable.bg_yoga), shownColor(activity.backgroundImage));
        // Opacity 40 gives an alpha of 0x66 on black. 0x66 is 102, about 40 percent of 255.
        assertEquals(0x66000000, ((ColorDrawable) activity.backgroundFilterView.getBackground()).getColor());
    }

    @Test
    public void backgroundTabListsTheDefaultAndUploadedImages() throws Exception {
        upload("a.png", R.drawable.bg_hike);
        DisplayActivity activity = display(null, null, 0).get();
        // The default grid holds four images, and the single upload appears first in the custom
        // grid under its file name.
        assertEquals(4, ((GridView) activity.findViewById(R.id.gvDefaultImages)).getAdapter().getCount());
        assertEquals("a.png", ((GridView) activity.findViewById(R.id.gvCustomImages)).getAdapter().getItem(0));
    }

    @Test
    public void pickingAnImagePreviewsIt() throws Exception {
        DisplayActivity activity = display("bg_yoga", null, 0).get();
        GridView grid = activity.findViewById(R.id.gvDefaultImages);
        // Position 1 of the default grid is bg_beach_run. It follows bg_hike at position 0, as
        // doneSavesTheChoiceToTheFast shows.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(pixel(R.drawable.bg_beach_run), shownColor(activity.backgroundImage));
    }

    @Test
    public void uploadCopiesThePickedImageUnderTheAppsFiles() throws Exception {
        // Storage permissions are granted up front so the upload action starts the picker instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<DisplayActivity> controller = display(null, null, 0);
        DisplayActivity activity = controller.get();
        menu(activity).performIdentifierAction(R.id.action_upload_background, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picker asks for content through ACTION_GET_CONTENT. The test answers with a file Uri
        // in the cache folder.
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        File picked = new File(context.getCacheDir(), "photo.png");
        try (InputStream in = context.getResources().openRawResource(R.drawable.bg_hike); FileOutputStream out = new FileOutputStream(picked)) {
            out.write(in.readAllBytes());
        }
        // Pausing before the result and resuming after it matches the real order, where
        // onActivityResult arrives while the screen is paused.
        controller.pause();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        controller.resume();

        // The copy gets a generated name that keeps the .png suffix and has the same byte count as
        // the picked file, and the custom grid gains one entry.
        String[] names = uploads.list();
        assertEquals(1, names.length);
        assertTrue(names[0].endsWith(".png"));
        assertEquals(picked.length(), new File(uploads, names[0]).length());
        assertEquals(1, activity.backgroundFragment.customImages.getCount());
    }

    @Test
    public void aCopyFailingWithoutAMessageIsReported() {
        Uri picked = WeightScreensTest.failingPick(context);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<DisplayActivity> controller = display(null, null, 0);
        DisplayActivity activity = controller.get();
        menu(activity).performIdentifierAction(R.id.action_upload_background, 0);
        controller.pause();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();

        // The picked Uri fails to copy with an exception that carries no message, so the toast
        // puts the class name java.io.IOException in place of [name].
        assertEquals(context.getString(R.string.upload_error).replace("[name]", "java.io.IOException"), ShadowToast.getTextOfLatestToast());
        // A failed copy must leave no entry in the custom grid.
        assertEquals(0, activity.backgroundFragment.customImages.getCount());
    }

    @Test
    public void deleteRemovesTheSelectedUpload() throws Exception {
        File file = upload("mine.png", R.drawable.bg_hike);
        DisplayActivity activity = display(null, "mine.png", 0).get();
        // Delete is offered only while the selected background is a custom upload. After deleting
        // it, the file, its grid entry and the menu item are all gone.
        assertTrue(menu(activity).findItem(R.id.action_delete).isVisible());
        menu(activity).performIdentifierAction(R.id.action_delete, 0);
        assertFalse(file.exists());
        assertEquals(0, activity.backgroundFragment.customImages.getCount());
        assertFalse(menu(activity).findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void moreTabSetsFilterAndOpacity() {
        DisplayActivity activity = display(null, null, 10).get();
        RadioGroup filters = activity.findViewById(R.id.rgFilters);
        // Checking the third filter sets the opacity bar to 75 and the filter to alpha 0xBF. 0xBF
        // is 191, which is 75 percent of 255.
        filters.check(filters.getChildAt(2).getId());
        assertEquals(75, ((SeekBar) activity.findViewById(R.id.sbOpacity)).getProgress());
        assertEquals(0xBF000000, ((ColorDrawable) activity.backgroundFilterView.getBackground()).getColor());
        ((SeekBar) activity.findViewById(R.id.sbOpacity)).setProgress(20);
        // Moving only the bar, to 20, gives alpha 0x33. 0x33 is 51, which is 20 percent of 255.
        assertEquals(0x33000000, ((ColorDrawable) activity.backgroundFilterView.getBackground()).getColor());
    }

    @Test
    public void doneSavesTheChoiceToTheFast() {
        DisplayActivity activity = display("bg_yoga", null, 10).get();
        GridView grid = activity.findViewById(R.id.gvDefaultImages);
        // Position 0 of the default grid is bg_hike, which replaces the stored bg_yoga on Done.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        RadioGroup filters = activity.findViewById(R.id.rgFilters);
        filters.check(filters.getChildAt(2).getId());
        menu(activity).performIdentifierAction(R.id.action_done, 0);

        Addiction saved = new DataStore(context).getAddiction("f1");
        assertEquals("bg_hike", saved.backgroundName);
        // Done stores the opacity from the chosen filter and the filter index 2, then sets
        // DISPLAY_UPDATED as the result before closing.
        assertEquals(75, saved.filterOpacity, 0);
        assertEquals(2, saved.filterSetting);
        assertEquals(RequestCodes.DISPLAY_UPDATED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneWithoutAFilterKeepsTheStoredFilterSetting() {
        DisplayActivity activity = display("bg_yoga", null, 10).get();
        ((SeekBar) activity.findViewById(R.id.sbOpacity)).setProgress(30);
        menu(activity).performIdentifierAction(R.id.action_done, 0);
        Addiction saved = new DataStore(context).getAddiction("f1");
        assertEquals(30, saved.filterOpacity, 0);
        // With only the bar moved, Done saves opacity 30 but keeps filter setting 1 and background
        // bg_yoga from display.
        assertEquals(1, saved.filterSetting);
        assertEquals("bg_yoga", saved.backgroundName);
    }

    @Test
    public void deniedStoragePermissionHidesUploadAndTellsWhy() {
        DisplayActivity activity = display(null, null, 0).get();
        // A grant result of -1 is PackageManager.PERMISSION_DENIED. After it, the rebuilt menu
        // hides upload and a snackbar shows the permission request text.
        activity.onRequestPermissionsResult(176, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        activity.invalidateOptionsMenu();
        assertFalse(menu(activity).findItem(R.id.action_upload_background).isVisible());
        assertEquals(context.getString(R.string.permission_request), ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    private DataPrivacyActivity privacy() {
        return Robolectric.buildActivity(DataPrivacyActivity.class).setup().get();
    }

    @Test
    public void privacySwitchesShowTheStoredValues() {
        // The two ad switches are opposites. personalDataDisabled true leaves Less ads off and
        // More ads on, and analyticsDisabled true turns the analytics switch off.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("personalDataDisabled", true).putBoolean("analyticsDisabled", true).commit();
        DataPrivacyActivity activity = privacy();
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swLessAds)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swMoreAds)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swAnalytics)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llAdsEnabled).getVisibility());
    }

    @Test
    public void togglingPrivacySwitchesWritesThemBack() {
        // With no stored values Less ads starts on. Clicking it and the analytics switch flips
        // More ads on and stores both preferences as true.
        DataPrivacyActivity activity = privacy();
        ((SwitchCompat) activity.findViewById(R.id.swLessAds)).performClick();
        ((SwitchCompat) activity.findViewById(R.id.swAnalytics)).performClick();
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swMoreAds)).isChecked());
        assertTrue(activity.preferences.getBoolean("personalDataDisabled", false));
        assertTrue(activity.preferences.getBoolean("analyticsDisabled", false));
        ((SwitchCompat) activity.findViewById(R.id.swMoreAds)).performClick();
        // Clicking More ads flips Less ads back on and writes personalDataDisabled as false.
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swLessAds)).isChecked());
        assertFalse(activity.preferences.getBoolean("personalDataDisabled", true));
    }

    @Test
    public void withAdsRemovedTheAdRowsGiveWayToTheNoticeAfterAColdStart() throws Exception {
        // Records the remove-ads purchase, then nulls the store's static preferences so the screen
        // must read the purchase back as after a cold start.
        EntitlementStore.initialize(context);
        EntitlementStore.unlockRemoveAds();
        Field store = EntitlementStore.class.getDeclaredField("preferences");
        store.setAccessible(true);
        store.set(null, null);
        try {
            DataPrivacyActivity activity = privacy();
            assertEquals(View.GONE, activity.findViewById(R.id.llAdsEnabled).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tvAdsDisabled).getVisibility());
        } finally {
            // Relocks in finally so the purchase does not leak into later tests, even when an
            // assertion fails.
            EntitlementStore.lockRemoveAds();
        }
    }
}
