/*
 * Drives the weigh-in list, the weigh-in editor, the progress screen and the review screen under
 * Robolectric, against a DataStore built on the test application context. setUp prepares an
 * unsaved fast with id f1. record adds history entries to that fast in memory, so a test must call
 * saveAddiction after its records, while weighIn writes each weigh-in to the store at once. Each
 * test seeds its data first, then builds the activity with an adcID extra and reads views, menu
 * items, dialogs, toasts and WebView content, idling the main looper wherever work is posted.
 */
package com.fendefen.fastingtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.DisplayMode;
import com.fendefen.fastingtime.model.FastingRecord;
import com.fendefen.fastingtime.model.FastingUnit;
import com.fendefen.fastingtime.model.HeadingMode;
import com.fendefen.fastingtime.model.WeighIn;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeightScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Computed once per test instance, which JUnit creates anew for each test method, so every
     * date the tests build is relative to the start of the day the test runs.
     */
    private final DateTime midnight = DateTime.now().withTimeAtStartOfDay();
    private DataStore store;
    /**
     * Shared fast that weigh-ins and intent extras point at through the id f1; it stays unsaved
     * until a test calls store.saveAddiction.
     */
    private Addiction fast;

    @Before
    public void setUp() {
        store = new DataStore(ctx);
        fast = new Addiction();
        fast.id = "f1";
        fast.name = "16:8";
        fast.startDate = midnight;
        fast.displayMode = DisplayMode.Summary;
        fast.headingMode = HeadingMode.GoalHeading;
        fast.fastingUnit = FastingUnit.Hours;
    }

    /**
     * Appends a completed record to fast.history only; nothing reaches the store until the fast is
     * saved, so records must be added before saveAddiction, as the progress and review tests do.
     */
    private FastingRecord record(String id, DateTime start, DateTime end) {
        FastingRecord r = new FastingRecord();
        r.id = id;
        r.name = "Fast " + id;
        r.start = start;
        r.end = end;
        r.status = "completed";
        fast.history.add(r);
        return r;
    }

    /**
     * Unlike record, saves right away and always links to f1; the name is W plus the id, so w1 is
     * shown as Ww1.
     */
    private WeighIn weighIn(String id, DateTime date, double weight, String photoPath) {
        WeighIn w = new WeighIn();
        w.id = id;
        w.addictionId = "f1";
        w.date = date;
        w.name = "W" + id;
        w.weight = weight;
        w.notes = "";
        w.photoPath = photoPath;
        store.addWeighIn(w);
        return w;
    }

    /**
     * Reads keyValues as key, value pairs: entries 0 and 1 become the first extra, 2 and 3 the
     * second; an odd count throws ArrayIndexOutOfBoundsException at keyValues[i + 1].
     */
    private static Intent extras(Class<?> screen, String... keyValues) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    /**
     * Runs every task queued on the paused main looper, so posted list updates, dialog callbacks
     * and image results are applied before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Copies a real PNG from the module's drawable resources into the cache directory; the
     * relative path only resolves when tests run from the module directory.
     */
    private File photo(String name) throws Exception {
        File file = new File(ctx.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Files.readAllBytes(new File("src/main/res/drawable/bg_yoga.png").toPath()));
        }
        return file;
    }

    @Test
    public void weightListShowsTipAndNewOpensEditor() {
        store.saveAddiction(fast);
        WeightActivity activity = Robolectric.buildActivity(WeightActivity.class,
                extras(WeightActivity.class, "adcID", "f1")).setup().get();
        // With the fast saved but no weigh-ins, the empty tip shows and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvGoals).getVisibility());

        // The new action passes the marker new as weightID, along with the fast id.
        shadowOf(activity).clickMenuItem(R.id.action_new);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeightEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("new", started.getStringExtra("weightID"));
        assertEquals("f1", started.getStringExtra("adcID"));
    }

    @Test
    public void selectingAWeighInShowsEditAndDeleteWhichAsksAndRemovesIt() {
        store.saveAddiction(fast);
        // One weigh-in a day old gives the list one row, which hides the tip.
        weighIn("w1", midnight.minusDays(1), 80, null);
        WeightActivity activity = Robolectric.buildActivity(WeightActivity.class,
                extras(WeightActivity.class, "adcID", "f1")).setup().get();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecyclerView list = activity.findViewById(R.id.rvGoals);
        assertEquals(View.GONE, activity.findViewById(R.id.tip).getVisibility());
        // Delete stays hidden until a row is selected.
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete).isVisible());

        // Clicking the first child selects it through the adapter; the idle lets any posted menu
        // refresh run before the checks.
        list.getChildAt(0).performClick();
        idle();
        assertEquals("w1", activity.goalsAdapter.selectedId);
        assertTrue(toolbar.getMenu().findItem(R.id.action_edit).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());

        // Delete asks first; only the positive button of the confirmation dialog removes the row,
        // after which the tip returns.
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        androidx.appcompat.app.AlertDialog dialog =
                (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, store.countWeighIns());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
    }

    @Test
    public void newWeighInTakesFieldsAndPickersAndIsAddedOnDone() {
        // One stored weigh-in makes the suggested name Weigh-in 2, one past the stored count.
        weighIn("w1", midnight.minusDays(1), 80, null);
        WeightEditActivity activity = Robolectric.buildActivity(WeightEditActivity.class,
                extras(WeightEditActivity.class, "adcID", "f1", "weightID", "new")).setup().get();
        assertEquals("Weigh-in 2", text(activity, R.id.etName));
        assertEquals("kg", text(activity, R.id.tvUnits));

        ((EditText) activity.findViewById(R.id.etWeight)).setText("72.5");
        ((EditText) activity.findViewById(R.id.etNotes)).setText("after the run");
        // Date and time are set through the picker dialogs, each confirmed with its positive
        // button and followed by an idle so the button labels update.
        activity.findViewById(R.id.btnDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2024, Calendar.MARCH, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        activity.findViewById(R.id.btnTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Calendar.getInstance keeps the current time of day, but the LONG format prints only the
        // date, so the expected label matches the picked day in the default locale.
        Calendar march5 = Calendar.getInstance();
        march5.set(2024, Calendar.MARCH, 5);
        assertEquals(DateFormat.getDateInstance(DateFormat.LONG).format(march5.getTime()), text(activity, R.id.btnDate));
        // Hours are zero-padded to two digits: 9:05 shows as 09:05.
        assertEquals("09:05", text(activity, R.id.btnTime));

        // Done saves, sets RESULT_OK and finishes; the id is read from activity.weighIn because
        // the editor chooses the id of a new weigh-in.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        WeighIn saved = store.getWeighIn(activity.weighIn.id);
        assertEquals("Weigh-in 2", saved.name);
        assertEquals(72.5, saved.weight, 0);
        assertEquals("after the run", saved.notes);
        assertEquals("f1", saved.addictionId);
        // Seconds and milliseconds are cleared before comparing, so only the picked date, hour and
        // minute are checked.
        assertEquals(new DateTime(2024, 3, 5, 9, 5), saved.date.withSecondOfMinute(0).withMillisOfSecond(0));
    }

    @Test
    public void pickedPhotoIsCopiedUnderFilesAndShown() throws Exception {
        File picked = photo("picked.png");
        ActivityController<WeightEditActivity> controller = Robolectric.buildActivity(WeightEditActivity.class,
                extras(WeightEditActivity.class, "adcID", "f1", "weightID", "new")).setup();
        WeightEditActivity activity = controller.get();
        // Without a photo the background frame is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rlBackground).getVisibility());

        // Upload starts an ACTION_GET_CONTENT request for a result; receiveResult hands back a
        // file Uri for the PNG made above.
        activity.findViewById(R.id.btnUpload).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The checks below run only after the activity has gone through pause and resume.
        controller.pause().resume();

        // The picked file is expected to be copied into files/WeighIns under a .png name with the
        // same byte length, not referenced in place.
        File copy = new File(activity.weighIn.photoPath);
        assertEquals(new File(ctx.getFilesDir(), "WeighIns").getAbsolutePath(), copy.getParent());
        assertTrue(copy.getName().endsWith(".png"));
        assertEquals(picked.length(), copy.length());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlBackground).getVisibility());
        // Once a photo is set, the upload button turns into a delete button.
        assertEquals(ctx.getString(R.string.delete), text(activity, R.id.btnUpload));
        ImageView shown = activity.findViewById(R.id.ivBackground);
        // The image arrives asynchronously: poll up to 100 times with 20 ms sleeps, about two
        // seconds in all, idling the looper each round so a posted result can reach the ImageView.
        for (int i = 0; i < 100 && shown.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(shown.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    /** A picked photo, named picked.png, whose read fails with an exception without a message. */
    static Uri failingPick(Context ctx) {
        // The content Uri exists only in the shadow content resolver; its stream throws an
        // IOException with no message on the first read.
        Uri picked = Uri.parse("content://photos/1");
        shadowOf(ctx.getContentResolver()).registerInputStream(picked, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException();
            }
        });
        // The cursor claims a first row and answers any column with picked.png, so a display-name
        // query resolves; close does nothing because the cursor holds no resources.
        shadowOf(ctx.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "picked.png";
            }

            @Override
            public void close() {
            }
        });
        return picked;
    }

    @Test
    public void aCopyFailingWithoutAMessageIsReported() {
        Uri picked = failingPick(ctx);
        ActivityController<WeightEditActivity> controller = Robolectric.buildActivity(WeightEditActivity.class,
                extras(WeightEditActivity.class, "adcID", "f1", "weightID", "new")).setup();
        WeightEditActivity activity = controller.get();
        activity.findViewById(R.id.btnUpload).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        controller.pause().resume();

        // With no exception message to show, the expected toast puts the exception's class name,
        // java.io.IOException, where [name] stands.
        assertEquals(ctx.getString(R.string.upload_error).replace("[name]", "java.io.IOException"), ShadowToast.getTextOfLatestToast());
        // A failed copy leaves no photo path behind.
        assertNull(activity.weighIn.photoPath);
    }

    @Test
    public void existingWeighInIsShownAndUpdated() {
        weighIn("w1", midnight.minusDays(1), 80, null);
        WeightEditActivity activity = Robolectric.buildActivity(WeightEditActivity.class,
                extras(WeightEditActivity.class, "adcID", "f1", "weightID", "w1")).setup().get();
        // An existing weigh-in fills the form: the name set by weighIn, and the weight as Java
        // prints a double, 80 becoming 80.0.
        assertEquals("Ww1", text(activity, R.id.etName));
        assertEquals("80.0", text(activity, R.id.etWeight));

        ((EditText) activity.findViewById(R.id.etWeight)).setText("79.5");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(79.5, store.getWeighIn("w1").weight, 0);
        // Done updates w1 in place; the count stays 1, so no second row is added.
        assertEquals(1, store.countWeighIns());
    }

    @Test
    public void blankNameKeepsTheDefaultAndBlankWeightIsStoredAsZero() {
        WeightEditActivity activity = Robolectric.buildActivity(WeightEditActivity.class,
                extras(WeightEditActivity.class, "adcID", "f1", "weightID", "new")).setup().get();
        ((EditText) activity.findViewById(R.id.etName)).setText(" ");
        ((EditText) activity.findViewById(R.id.etWeight)).setText("");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        WeighIn saved = store.getWeighIn(activity.weighIn.id);
        assertEquals("Weigh-in 1", saved.name);
        assertEquals(0.0, saved.weight, 0);
    }

    @Test
    public void progressShowsFastsTimeWeightLostAndBeforeAfterPhotos() throws Exception {
        // first is 3 days and 1 hour back, so it is the earliest start and its label reads 3 days
        // ago.
        DateTime first = DateTime.now().minusDays(3).minusHours(1);
        // Records are added out of date order and weigh-ins newest first, so the expected values
        // depend on dates, not on insertion order.
        record("r2", midnight.minusDays(1).plusHours(8), midnight.minusDays(1).plusHours(18));
        record("r1", first, first.plusHours(8));
        store.saveAddiction(fast);
        weighIn("w2", midnight.minusDays(1), 78.0, photo("after.png").getPath());
        weighIn("w1", midnight.minusDays(2), 80.5, photo("before.png").getPath());
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class,
                extras(ProgressActivity.class, "adcID", "f1")).setup().get();

        assertEquals("2", text(activity, R.id.tvFastsCompleted));
        // Total time: r2 runs 08:00 to 18:00 yesterday, 10 hours, and r1 runs 8 hours, giving 18
        // hours.
        assertEquals("18 hours", text(activity, R.id.tvTotalTimeFasted));
        assertEquals(first.toString(DateTimeFormat.mediumDate()) + " (3 days ago)",
                text(activity, R.id.tvStartedFasting));
        assertEquals("2", text(activity, R.id.tvWeighIns));
        // Weight lost is the earliest weigh-in minus the latest: 80.5 kg two days ago minus 78.0
        // kg yesterday gives 2.5 kg, and the two photos fill the before and after slots.
        assertEquals("2.5 kg", text(activity, R.id.tvWeightLost));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBefore).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivAfter).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvBeforeNA).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvAfterNA).getVisibility());
    }

    @Test
    public void progressWithoutWeighInsShowsNotAvailableAndTheSnackbar() {
        store.saveAddiction(fast);
        ProgressActivity activity = Robolectric.buildActivity(ProgressActivity.class,
                extras(ProgressActivity.class, "adcID", "f1")).setup().get();
        // The idle lets the posted snackbar appear.
        idle();
        assertEquals("0", text(activity, R.id.tvFastsCompleted));
        assertEquals("N/A", text(activity, R.id.tvWeightLost));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvBeforeNA).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivAfter).getVisibility());
        assertEquals(ctx.getString(R.string.before_after_empty), text(activity, R.id.snackbar_text));
    }

    @Test
    public void reviewListsEventsInOrderWithColoursAndChartsHoursPerDay() {
        // r1 crosses midnight, running from 22:00 yesterday to 06:00 today.
        record("r1", midnight.minusHours(2), midnight.plusHours(6));
        store.saveAddiction(fast);
        weighIn("w1", midnight.minusDays(2), 80, null);
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class,
                extras(ReviewActivity.class, "adcID", "f1")).setup().get();
        idle();

        RecyclerView.Adapter<RecyclerView.ViewHolder> rows =
                ((RecyclerView) activity.findViewById(R.id.rvTimeLine)).getAdapter();
        // Three events, newest first: the fast's end today, its start yesterday and the weigh-in
        // two days ago, coloured red, green and blue.
        assertEquals(3, rows.getItemCount());
        String[] texts = {"Completed Fast r1", "Started Fast r1", "Ww1: 80.0 kg"};
        int[] colors = {R.color.cardRed, R.color.cardGreen, R.color.cardBlue};
        for (int i = 0; i < 3; i++) {
            // Rows are created and bound by hand so each position can be checked whether or not
            // the RecyclerView has laid it out.
            RecyclerView.ViewHolder holder = rows.createViewHolder(activity.findViewById(R.id.rvTimeLine), 0);
            rows.bindViewHolder(holder, i);
            View row = holder.itemView;
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.tvText)).getText().toString());
            assertEquals(ctx.getColor(colors[i]), ((ColorDrawable) row.findViewById(R.id.vColor).getBackground()).getColor());
        }
        String page = shadowOf((WebView) activity.findViewById(R.id.wvChart)).getLastLoadDataWithBaseURL().data;
        // The chart covers seven days ending today and splits the fast at midnight: 2 hours on
        // yesterday, 6 on today.
        assertTrue(page.contains("var values = [0,0,0,0,0,2,6];"));
        assertTrue(page.contains(midnight.toString(DateTimeFormat.mediumDate())));
    }

    @Test
    public void pickingAnotherRangeRedrawsTimelineAndChart() {
        // A single 8-hour fast 40 days back falls outside the default range, so the timeline
        // starts empty.
        record("r1", midnight.minusDays(40).plusHours(8), midnight.minusDays(40).plusHours(16));
        store.saveAddiction(fast);
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class,
                extras(ReviewActivity.class, "adcID", "f1")).setup().get();
        idle();
        RecyclerView timeline = activity.findViewById(R.id.rvTimeLine);
        assertEquals(0, timeline.getAdapter().getItemCount());

        ((Spinner) activity.findViewById(R.id.spnRange)).setSelection(4);
        idle();
        assertEquals(0, activity.rangeDays);
        assertEquals(2, timeline.getAdapter().getItemCount());
        String page = shadowOf((WebView) activity.findViewById(R.id.wvChart)).getLastLoadDataWithBaseURL().data;
        // new char[40] gives 40 NUL characters, each replaced by ,0, so the expected values are 8
        // for the record's day followed by 40 zero days up to today, 41 entries in all.
        assertTrue(page.contains("var values = [8" + new String(new char[40]).replace("\0", ",0") + "];"));
    }
}
