/*
 * Creates or edits one fast. onCreate reads the "isNew" extra. It then either builds a default
 * Addiction or loads one from DataStore by its "adcID", fills the inputs, and attaches listener
 * objects that receive this activity. The shared fast field must be set before any update*Text
 * method runs, because each one reads it directly to set a button label. The done action checks
 * that the name is not empty and calls saveFast. saveFast writes the fast and its first
 * FastPeriod, closes the store, returns the id with an added or edited result code, and finishes.
 */
package com.fendefen.fastingtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.DisplayMode;
import com.fendefen.fastingtime.model.FastPeriod;
import com.fendefen.fastingtime.model.FastingUnit;
import com.fendefen.fastingtime.model.HeadingMode;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.util.ActivityHelper;
import com.fendefen.fastingtime.util.DurationConverter;
import com.fendefen.fastingtime.util.ThemeHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

public class AddictionActivity extends AppCompatActivity {

    private DataStore database;
    private ArrayList<Addiction> fasts;
    /**
     * Package-private, so other classes in this package, such as the listeners built in onCreate
     * that receive this activity, can reach the fast being edited.
     */
    Addiction fast;
    private Toolbar toolbar;
    /**
     * Set once from the intent in onCreate. It chooses insert or update in saveFast and picks
     * which result code is sent back.
     */
    private boolean isNew;
    private ActivityHelper activityHelper;
    private EditText nameInput;
    private EditText headingInput;
    private Button cleanDateButton;
    private Button cleanTimeButton;
    private Button headingModeButton;
    private Button displayModeButton;
    private Button windowModeButton;
    private EditText windowDurationInput;
    private LinearLayout dateLayout;
    private LinearLayout timeLayout;
    private TextView currentSessionText;
    private View currentSessionDivider;

    /**
     * Pads with one leading zero below 10, so 7 gives "07" and 12 gives "12". This fits hour and
     * minute values.
     */
    private String twoDigits(int number) {

        return number < 10 ? "0" + number : "" + number;
    }

    /**
     * Copies only year, month and day from startDate into a Calendar that otherwise holds the
     * current time, then shows that day in the locale's LONG date style.
     */
    final void updateDateText() {
        Calendar cal = Calendar.getInstance();
        int day = fast.startDate.dayOfMonth().get();
        int month = fast.startDate.monthOfYear().get();
        int year = fast.startDate.year().get();
        cal.set(Calendar.YEAR, year);
        // Joda months run 1 to 12 and Calendar months run 0 to 11. For example, March is 3 in Joda
        // and must be set as 2 here.
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        // Formats in the Calendar's own zone so the printed day matches the fields just set.
        df.setTimeZone(cal.getTimeZone());
        String formattedDate = df.format(cal.getTime());
        this.cleanDateButton.setText(formattedDate);
    }

    /**
     * Shows startDate as 24-hour HH:mm. For example, 9:05 becomes "09:05".
     */
    final void updateTimeText() {
        int hour = fast.startDate.getHourOfDay();
        int minute = fast.startDate.getMinuteOfHour();
        String time = twoDigits(hour) + ":" + twoDigits(minute);
        this.cleanTimeButton.setText(time);
    }

    final void updateDisplayModeText() {
        // The label is picked by the enum's declaration position, so the display_modes array must
        // list labels in the same order as DisplayMode.values(). displayMode must also be set,
        // since indexOf gives -1 for null.
        int index = Arrays.asList(DisplayMode.values()).indexOf(fast.displayMode);
        String[] values = getResources().getStringArray(R.array.display_modes);
        this.displayModeButton.setText(values[index]);
    }

    final void updateHeadingModeText() {
        // heading_modes must be ordered like HeadingMode.values(). The free-text heading input is
        // shown only for TextHeading and removed from layout otherwise.
        int index = Arrays.asList(HeadingMode.values()).indexOf(fast.headingMode);
        String[] values = getResources().getStringArray(R.array.heading_modes);
        this.headingModeButton.setText(values[index]);
        if (fast.headingMode == HeadingMode.TextHeading) {
            this.headingInput.setVisibility(View.VISIBLE);
        } else {
            this.headingInput.setVisibility(View.GONE);
        }
    }

    final void updateWindowModeText() {
        // window_modes must be ordered like FastingUnit.values(). The selected unit also decides
        // how saveFast scales the duration input.
        int index = Arrays.asList(FastingUnit.values()).indexOf(fast.fastingUnit);
        String[] values = getResources().getStringArray(R.array.window_modes);
        this.windowModeButton.setText(values[index]);
    }

    /**
     * For a new fast, fills in generated ids, the save-time start date, goal, icon and colour
     * names and one period, then inserts it. For an existing fast, only name, heading and the
     * first period's duration change. Both paths close the store and finish with the fast id.
     */
    public void saveFast() {
        String name = nameInput.getText().toString();
        String heading = "";
        if (headingInput != null) {
            heading = headingInput.getText().toString();
        }
        if (isNew) {
            DurationConverter converter = new DurationConverter();
            fast.id = UUID.randomUUID().toString();
            // startDate is taken again here, so a new fast starts at the moment of saving rather
            // than when the screen opened.
            fast.startDate = org.joda.time.DateTime.now();
            fast.heading = heading;
            fast.name = name;
            fast.goal = 35.0;
            // Stores resource entry names from DurationConverter rather than numeric resource ids.
            fast.iconName = getResources().getResourceEntryName(converter.iconResource());
            fast.colorName = getResources().getResourceEntryName(converter.colorResource());
            fast.notificationId = 99;

            // A new fast always gets exactly one period, named "Default" and linked back through
            // addictionId.
            fast.periods = new ArrayList<>();
            FastPeriod period = new FastPeriod();
            period.id = UUID.randomUUID().toString();
            period.addictionId = fast.id;
            period.name = "Default";
            try {
                // The input is a count of hours or days. Multiplying by 3600 gives seconds, and
                // Days adds a factor of 24. For example, "1.5" in Days gives 1.5 × 3600 × 24 =
                // 129600 seconds. Empty or non-numeric text throws and falls back to 16 hours,
                // which is 57600 seconds.
                double val = Double.parseDouble(this.windowDurationInput.getText().toString()) * 3600;
                if (fast.fastingUnit == FastingUnit.Days) {
                    val = val * 24;
                }
                // The cast drops any fraction of a second. For example, 0.0001 hours is 0.36 s and
                // becomes 0.
                period.durationSeconds = (long) val;
            } catch (Exception ignored) {
                period.durationSeconds = 16 * 3600;
            }
            fast.periods.add(period);
            fast.active = true;
            database.saveAddiction(fast);
        } else {
            // The edit path requires the loaded fast to have at least one period. Only period 0 is
            // changed.
            fast.name = name;
            fast.heading = heading;
            try {
                double val = Double.parseDouble(this.windowDurationInput.getText().toString()) * 3600;
                if (fast.fastingUnit == FastingUnit.Days) {
                    val = val * 24;
                }
                fast.periods.get(0).durationSeconds = (long) val;
            } catch (Exception ignored) {
                fast.periods.get(0).durationSeconds = 16 * 3600;
            }
            // The fast row is updated first, then period 0 is written through its own call so its
            // new duration is stored.
            database.updateAddiction(fast);
            database.savePeriod(fast.periods.get(0));
        }
        database.close();
        // The caller gets the fast id under "adcID". ADDICTION_ADDED or ADDICTION_EDITED tells a
        // new fast apart from an edited one.
        Intent returnIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putSerializable("adcID", fast.id);
        returnIntent.putExtras(extras);
        if (isNew) {
            setResult(RequestCodes.ADDICTION_ADDED, returnIntent);
        } else {
            setResult(RequestCodes.ADDICTION_EDITED, returnIntent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addiction);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.etName);
        headingInput = findViewById(R.id.etHeading);
        cleanDateButton = findViewById(R.id.btnCleanDate);
        cleanTimeButton = findViewById(R.id.btnCleanTime);
        headingModeButton = findViewById(R.id.btnHeadingType);
        displayModeButton = findViewById(R.id.btnDisplayMode);
        windowModeButton = findViewById(R.id.btnWindowMode);
        windowDurationInput = findViewById(R.id.etWindowDuration);

        dateLayout = findViewById(R.id.llDate);
        timeLayout = findViewById(R.id.llTime);
        currentSessionText = findViewById(R.id.tvCurrentSession);
        currentSessionDivider = findViewById(R.id.divCurrentSession);

        database = new DataStore(this);
        fasts = database.getAddictions();

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras. A missing "isNew" reads as false, which takes
        // the edit path and then needs "adcID".
        isNew = extras.getBoolean("isNew");
        if (isNew) {
            getSupportActionBar().setTitle(getString(R.string.addNewFast));
            activityHelper = new ActivityHelper(this);

            // Defaults for a new fast: Summary display, goal heading, hour unit, a stock heading
            // text and a start time of now.
            fast = new Addiction();
            fast.name = "";
            fast.displayMode = DisplayMode.Summary;
            fast.headingMode = HeadingMode.GoalHeading;
            fast.fastingUnit = FastingUnit.Hours;
            fast.heading = getString(R.string.IHaveBeenFastingFor);
            fast.startDate = org.joda.time.DateTime.now();
            fast.currencySymbol = "$";
            fast.progress = 0.0;
            // Prefills 16 hours, the same value saveFast falls back to when the field cannot be
            // parsed.
            this.windowDurationInput.setText("16");
        } else {
            getSupportActionBar().setTitle(getString(R.string.editExistingFast));
            String id = extras.getString("adcID");
            fast = database.getAddiction(id);

            activityHelper = new ActivityHelper(this);

            // Shows period 0 converted back into the fast's unit. A unit other than Hours or Days
            // leaves the field empty.
            FastPeriod period = fast.periods.get(0);
            if (fast.fastingUnit == FastingUnit.Hours) {
                DurationConverter converter = new DurationConverter();
                double val = converter.toHours(period.durationSeconds);
                this.windowDurationInput.setText(val + "");
            } else if (fast.fastingUnit == FastingUnit.Days) {
                DurationConverter converter = new DurationConverter();
                double val = converter.toDays(period.durationSeconds);
                this.windowDurationInput.setText(val + "");
            }
        }
        // Both paths have set fast by now, so the inputs and every button label can be filled from
        // it.
        nameInput.setText(fast.name);
        headingInput.setText(fast.heading);
        updateDisplayModeText();
        updateHeadingModeText();
        updateDateText();
        updateTimeText();
        updateWindowModeText();

        // Start date, time and session views are only shown when currentSession is set
        if (fast.currentSession == true) {
            dateLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.VISIBLE);
            currentSessionText.setVisibility(View.VISIBLE);
            currentSessionDivider.setVisibility(View.VISIBLE);
        } else {
            dateLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            currentSessionText.setVisibility(View.GONE);
            currentSessionDivider.setVisibility(View.GONE);
        }

        // Each listener gets this activity so it can change fast and refresh the matching label.
        // The date and time listeners also get a helper object.
        CleanDateHelper dateHelper = new CleanDateHelper(this);
        cleanDateButton.setOnClickListener(new CleanDateListener(this, dateHelper));
        CleanTimeHelper timeHelper = new CleanTimeHelper(this);
        cleanTimeButton.setOnClickListener(new CleanTimeListener(this, timeHelper));

        displayModeButton.setOnClickListener(new DisplayModeListener(this));
        headingModeButton.setOnClickListener(new HeadingModeListener(this));
        windowModeButton.setOnClickListener(new WindowModeListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_addiction, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            // An empty name blocks saving and shows a long snackbar on the root layout. The screen
            // stays open.
            if (nameInput != null && nameInput.getText() != null && !nameInput.getText().toString().equals("")) {
                saveFast();
            } else {
                Snackbar.make(findViewById(R.id.llRoot), R.string.fast_name_validation, Snackbar.LENGTH_LONG).show();
            }
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow acts like the back button.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Also closes the store when the screen is left without saving.
        database.close();
        super.onDestroy();
    }

}
