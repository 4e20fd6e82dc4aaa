/*
 * Exercises the fast editor, the history list and the history record editor under Robolectric,
 * with one DataStore shared by the test and the screens. storeFast saves fast f1 with one two-day
 * period and one history record per given name, each running from 20:00 on one May day to 12:15
 * the next. Screens are started with a single extra and driven through dialog helpers for list
 * choices, dates and times. They are checked through their result codes, their result intents and
 * the stored records. Options menus are rebuilt into a fresh RoboMenu to read which items are
 * visible.
 */
package com.fendefen.fastingtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.DisplayMode;
import com.fendefen.fastingtime.model.FastPeriod;
import com.fendefen.fastingtime.model.FastingRecord;
import com.fendefen.fastingtime.model.FastingUnit;
import com.fendefen.fastingtime.model.HeadingMode;
import com.fendefen.fastingtime.model.RequestCodes;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FastScreensTest {
    /**
     * Opened on the same application context as the screens, so records saved here are what they
     * load, and what they save is read back here.
     */
    private final DataStore store = new DataStore(RuntimeEnvironment.getApplication());

    private Addiction storeFast(boolean currentSession, String... recordNames) {
        Addiction fast = new Addiction();
        fast.id = "f1";
        fast.name = "Daily";
        fast.heading = "Since";
        fast.startDate = new DateTime(2024, 5, 1, 8, 0);
        fast.displayMode = DisplayMode.Summary;
        fast.headingMode = HeadingMode.TextHeading;
        fast.fastingUnit = FastingUnit.Days;
        fast.currentSession = currentSession;
        FastPeriod period = new FastPeriod();
        period.id = "p1";
        period.addictionId = "f1";
        // Two days in seconds is 172800, which the editor shows as 2.0 in the Days unit.
        period.durationSeconds = 2 * 86400;
        fast.periods.add(period);
        for (int i = 0; i < recordNames.length; i++) {
            FastingRecord record = new FastingRecord();
            // Record ids are h0, h1 and so on in the order of the names, so the first name becomes
            // h0.
            record.id = "h" + i;
            record.name = recordNames[i];
            record.notes = "note " + i;
            // Record i starts on May 2+i at 20:00 and ends on May 3+i at 12:15. For i = 0 that is
            // May 2 at 20:00 to May 3 at 12:15.
            record.start = new DateTime(2024, 5, 2 + i, 20, 0);
            record.end = new DateTime(2024, 5, 3 + i, 12, 15);
            fast.history.add(record);
        }
        store.saveAddiction(fast);
        return fast;
    }

    private static <T extends Activity> T start(Class<T> screen, String key, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Unboxes Boolean values so putExtra stores a primitive boolean flag such as isNew. Any
        // other value is cast and stored as a String.
        if (value instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) value);
        else intent.putExtra(key, (String) value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(Activity activity, int buttonId, int item) {
        activity.findViewById(buttonId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    private static void setDate(Activity activity, int buttonId, int year, int month, int day) {
        activity.findViewById(buttonId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so month 11 is December and month 3 is April.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void setTime(Activity activity, int buttonId, int hour, int minute) {
        activity.findViewById(buttonId).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Menu menu(Activity activity) {
        // Builds a fresh menu through onCreateOptionsMenu, so each call reads item visibility for
        // the screen's state at that moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void newFastIsSavedWithOnePeriodInSeconds() {
        AddictionActivity screen = start(AddictionActivity.class, "isNew", true);
        // A new fast opens with a window of 16 and no start date row.
        assertEquals("16", text(screen, R.id.etWindowDuration));
        assertEquals(View.GONE, screen.findViewById(R.id.llDate).getVisibility());
        type(screen, R.id.etName, "Weekend");
        // The picked positions are 2 in display mode, which gives Hours, 1 in heading type, which
        // gives TextHeading, and 1 in window mode, which gives Days.
        pick(screen, R.id.btnDisplayMode, 2);
        pick(screen, R.id.btnHeadingType, 1);
        pick(screen, R.id.btnWindowMode, 1);
        assertEquals("Days", text(screen, R.id.btnWindowMode));
        type(screen, R.id.etWindowDuration, "2");

        shadowOf(screen).clickMenuItem(R.id.action_done);

        assertEquals(RequestCodes.ADDICTION_ADDED, shadowOf(screen).getResultCode());
        String id = shadowOf(screen).getResultIntent().getStringExtra("adcID");
        Addiction saved = store.getAddiction(id);
        assertEquals("Weekend", saved.name);
        assertEquals(DisplayMode.Hours, saved.displayMode);
        assertEquals(HeadingMode.TextHeading, saved.headingMode);
        assertEquals(FastingUnit.Days, saved.fastingUnit);
        assertEquals(1, saved.periods.size());
        // A window of 2 in Days is stored as one period of 2 × 86400 = 172800 seconds. The new id
        // comes back in the adcID result extra.
        assertEquals(2 * 86400, saved.periods.get(0).durationSeconds);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyNameShowsValidationAndSavesNothing() {
        AddictionActivity screen = start(AddictionActivity.class, "isNew", true);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        idle();

        // The snackbar's text view uses an id from the Material library, not from the app.
        TextView bar = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.fast_name_validation), bar.getText().toString());
        // Validation stops before any save, so the store holds no fasts and the screen stays open.
        assertEquals(0, store.getAddictions().size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editShowsStoredFastAndUpdatesItAndItsStartDate() {
        storeFast(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddictionActivity.class)
                .putExtra("isNew", false).putExtra("adcID", "f1");
        AddictionActivity screen = Robolectric.buildActivity(AddictionActivity.class, intent).setup().get();
        assertEquals("Daily", text(screen, R.id.etName));
        assertEquals("2.0", text(screen, R.id.etWindowDuration));
        // Editing shows the date and time rows that a new fast hides, and the stored two-day
        // period reads as 2.0.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llDate).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llTime).getVisibility());

        // Month 11 is December, so the expected start is 24 December 2023 at 07:05.
        setDate(screen, R.id.btnCleanDate, 2023, 11, 24);
        setTime(screen, R.id.btnCleanTime, 7, 5);
        assertEquals("07:05", text(screen, R.id.btnCleanTime));
        type(screen, R.id.etName, "Long");
        type(screen, R.id.etHeading, "Free for");
        type(screen, R.id.etWindowDuration, "3");
        shadowOf(screen).clickMenuItem(R.id.action_done);

        assertEquals(RequestCodes.ADDICTION_EDITED, shadowOf(screen).getResultCode());
        Addiction saved = store.getAddiction("f1");
        assertEquals("Long", saved.name);
        assertEquals("Free for", saved.heading);
        // Changing the window to 3 days stores 259200 seconds in the existing first period.
        assertEquals(3 * 86400, saved.periods.get(0).durationSeconds);
        assertEquals(new DateTime(2023, 12, 24, 7, 5), saved.startDate);
    }

    @Test
    public void historyShowsTipWhenThereAreNoRecords() {
        storeFast(false);
        HistoryActivity screen = start(HistoryActivity.class, "adcID", "f1");
        // With no history records the tip shows and the list is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tip).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rvGoals).getVisibility());
    }

    @Test
    public void historyOfAnUnknownFastOffersNoOptions() {
        HistoryActivity screen = start(HistoryActivity.class, "adcID", "missing");
        // An unknown id leaves no fast to act on, so the menu offers no delete.
        assertFalse(menu(screen).findItem(R.id.action_delete).isVisible());
    }

    @Test
    public void historySelectsDeletesAndOpensTheEditor() {
        storeFast(false, "First", "Second");
        HistoryActivity screen = start(HistoryActivity.class, "adcID", "f1");
        RecyclerView list = screen.findViewById(R.id.rvGoals);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(menu(screen).findItem(R.id.action_delete).isVisible());

        // Selecting a row makes delete and edit visible, while nothing selected keeps delete
        // hidden.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Menu menu = menu(screen);
        assertTrue(menu.findItem(R.id.action_delete).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());

        shadowOf(screen).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Yes marks the record with status deleted but getHistory still finds it. The rebuilt list
        // drops it, going from 2 rows to 1.
        assertEquals("deleted", store.getHistory("h0").status);
        list = screen.findViewById(R.id.rvGoals);
        assertEquals(1, list.getAdapter().getItemCount());

        // The remaining row is now h1, which the editor receives as its historyID extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(HistoryEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("h1", started.getStringExtra("historyID"));
    }

    @Test
    public void historyEditorSavesPickedTimesAndTheListShowsIt() {
        storeFast(false, "First");
        HistoryActivity history = start(HistoryActivity.class, "adcID", "f1");
        RecyclerView list = history.findViewById(R.id.rvGoals);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(history).clickMenuItem(R.id.action_edit);
        Intent started = shadowOf(history).getNextStartedActivityForResult().intent;

        // The editor starts from the exact intent the history screen sent, so it gets the same
        // historyID.
        HistoryEditActivity screen = Robolectric.buildActivity(HistoryEditActivity.class, started).setup().get();
        assertEquals("First", text(screen, R.id.etName));
        assertEquals("note 0", text(screen, R.id.etNotes));
        assertEquals("20:00", text(screen, R.id.tvStartTime));
        assertEquals("12:15", text(screen, R.id.tvEndTime));
        setDate(screen, R.id.fabStartDate, 2024, 3, 9);
        // Month 3 is April, and the date shows as day/month/year, 09/04/2024.
        assertEquals("09/04/2024", text(screen, R.id.tvStartDate));
        setTime(screen, R.id.fabStartTime, 6, 30);
        setDate(screen, R.id.fabEndDate, 2024, 3, 10);
        setTime(screen, R.id.fabEndTime, 18, 45);
        type(screen, R.id.etName, "Renamed");
        shadowOf(screen).clickMenuItem(R.id.action_done);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        FastingRecord saved = store.getHistory("h0");
        // Each picked date and time combine into one DateTime, so the start is 9 April 2024 06:30
        // and the end is 10 April 2024 18:45.
        assertEquals(new DateTime(2024, 4, 9, 6, 30), saved.start);
        assertEquals(new DateTime(2024, 4, 10, 18, 45), saved.end);

        // Returning RESULT_OK to the history screen refreshes its list, and the first row then
        // shows the new name.
        shadowOf(history).receiveResult(started, Activity.RESULT_OK, null);
        idle();
        list = history.findViewById(R.id.rvGoals);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Renamed", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
    }
}
