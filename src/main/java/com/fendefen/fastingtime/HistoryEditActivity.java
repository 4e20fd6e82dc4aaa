/*
 * Edits the name, notes, start and end of one history record named by the "historyID" extra.
 * populateFields splits the record's Joda DateTime values into two Calendars, which hold only the
 * dates, and four int fields, which hold the hours and minutes. The picker dialogs wired up in
 * bindViews update those fields and the matching text. Done puts the pieces back into text, parses
 * it with a Joda pattern, saves the record through DataStore and returns RESULT_OK. bindViews must
 * run before populateFields, and populateFields before any picker is opened, because the Calendars
 * are created there.
 */
package com.fendefen.fastingtime;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.FastingRecord;
import com.fendefen.fastingtime.util.ActivityHelper;
import com.fendefen.fastingtime.util.ThemeHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HistoryEditActivity extends AppCompatActivity {
    FastingRecord record;
    DataStore database;
    /**
     * Only year, month and day are meaningful; their own time fields keep the moment they were
     * created and are never read on save.
     */
    Calendar startCalendar, endCalendar;
    /**
     * Hours are 0–23 as the time pickers deliver them; these, not the Calendars, supply the time
     * on save.
     */
    int startHour, startMinute, endHour, endMinute;
    TextView startTimeText, endTimeText, startDateText, endDateText;
    FloatingActionButton startTimeButton, endTimeButton, startDateButton, endDateButton;
    private Toolbar toolbar;
    private ActivityHelper activityHelper;
    EditText nameEdit, notesEdit;

    /**
     * The listeners read startCalendar and endCalendar only when clicked, so populateFields can
     * create them after this runs.
     */
    private void bindViews() {
        nameEdit = findViewById(R.id.etName);
        notesEdit = findViewById(R.id.etNotes);

        startDateButton = findViewById(R.id.fabStartDate);
        startTimeButton = findViewById(R.id.fabStartTime);
        endDateButton = findViewById(R.id.fabEndDate);
        endTimeButton = findViewById(R.id.fabEndTime);

        startDateText = findViewById(R.id.tvStartDate);
        startTimeText = findViewById(R.id.tvStartTime);
        endDateText = findViewById(R.id.tvEndDate);
        endTimeText = findViewById(R.id.tvEndTime);

        startTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog tpd = new TimePickerDialog(HistoryEditActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // For example, 7 and 5 are shown as "07:05".
                                startTimeText.setText(formatTwoDigits(hourOfDay) + ":" + formatTwoDigits(minute));
                                startHour = hourOfDay;
                                startMinute = minute;
                            }
                        }, startHour, startMinute, android.text.format.DateFormat.is24HourFormat(HistoryEditActivity.this));
                tpd.show();
            }
        });

        endTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog tpd = new TimePickerDialog(HistoryEditActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                endTimeText.setText(formatTwoDigits(hourOfDay) + ":" + formatTwoDigits(minute));
                                endHour = hourOfDay;
                                endMinute = minute;
                            }
                        }, endHour, endMinute, android.text.format.DateFormat.is24HourFormat(HistoryEditActivity.this));
                tpd.show();
            }
        });

        startDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(HistoryEditActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // DatePicker months are 0-based like Calendar.MONTH, so they are
                                // stored without adjustment.
                                startCalendar.set(Calendar.YEAR, year);
                                startCalendar.set(Calendar.MONTH, month);
                                startCalendar.set(Calendar.DAY_OF_MONTH, day);

                                // After a pick, the date text uses the fixed dd/MM/yyyy pattern
                                // instead of the locale's long format used when the screen opens.
                                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                // Formatting in the calendar's own zone shows the same day that
                                // was just set.
                                formatter.setTimeZone(startCalendar.getTimeZone());
                                String startString = formatter.format(startCalendar.getTime());
                                startDateText.setText(startString);
                            }
                        },
                        startCalendar.get(Calendar.YEAR),
                        startCalendar.get(Calendar.MONTH),
                        startCalendar.get(Calendar.DAY_OF_MONTH));

                // Opens on the date currently held in startCalendar.
                dpd.show();
            }
        });

        endDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(HistoryEditActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                endCalendar.set(Calendar.YEAR, year);
                                endCalendar.set(Calendar.MONTH, month);
                                endCalendar.set(Calendar.DAY_OF_MONTH, day);

                                // Same handling as the start date, applied to endCalendar.
                                DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                                formatter.setTimeZone(endCalendar.getTimeZone());
                                String endString = formatter.format(endCalendar.getTime());
                                endDateText.setText(endString);
                            }
                        },
                        endCalendar.get(Calendar.YEAR),
                        endCalendar.get(Calendar.MONTH),
                        endCalendar.get(Calendar.DAY_OF_MONTH));

                dpd.show();
            }
        });
    }

    private void populateFields() {
        nameEdit.setText(record.name);
        notesEdit.setText(record.notes);

        int startDay = record.start.dayOfMonth().get();
        // Joda months run from 1 to 12 while Calendar.MONTH runs from 0 to 11, hence the -1 below;
        // March is 3 here and 2 in the Calendar.
        int startMonth = record.start.monthOfYear().get();
        int startYear = record.start.year().get();
        int start_hour = record.start.hourOfDay().get();
        int start_minute = record.start.minuteOfHour().get();
        // Both Calendars start at the current moment, and only their date fields are overwritten.
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, startYear);
        startCalendar.set(Calendar.MONTH, startMonth - 1);
        startCalendar.set(Calendar.DAY_OF_MONTH, startDay);
        startHour = start_hour;
        startMinute = start_minute;

        int endDay = record.end.dayOfMonth().get();
        int endMonth = record.end.monthOfYear().get();
        int endYear = record.end.year().get();
        int end_hour = record.end.hourOfDay().get();
        int end_minute = record.end.minuteOfHour().get();
        endCalendar.set(Calendar.YEAR, endYear);
        endCalendar.set(Calendar.MONTH, endMonth - 1);
        endCalendar.set(Calendar.DAY_OF_MONTH, endDay);
        endHour = end_hour;
        endMinute = end_minute;

        startTimeText.setText(formatTwoDigits(startHour) + ":" + formatTwoDigits(startMinute));
        endTimeText.setText(formatTwoDigits(endHour) + ":" + formatTwoDigits(endMinute));

        // A long date style whose wording depends on the device locale.
        DateFormat formatter = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG);
        formatter.setTimeZone(startCalendar.getTimeZone());
        String startString = formatter.format(startCalendar.getTime());
        startDateText.setText(startString);
        formatter.setTimeZone(endCalendar.getTimeZone());
        String endString = formatter.format(endCalendar.getTime());
        endDateText.setText(endString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);

        database = new DataStore(this);
        // The record is looked up by the "historyID" extra that HistoryActivity puts in the
        // intent.
        String historyId = (String) getIntent().getExtras().get("historyID");
        record = database.getHistory(historyId);

        setContentView(R.layout.activity_history_edit);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit));
        activityHelper = new ActivityHelper(this);

        // Views must be bound before populateFields writes into them.
        bindViews();
        populateFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.history_edit, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_done) {
            record.name = nameEdit.getText().toString();
            record.notes = notesEdit.getText().toString();
            // Joda accepts any number of digits for numeric fields when parsing, so unpadded
            // pieces such as "5" for the day or "7" for the hour still match the two-letter
            // fields.
            org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("dd/MM/yyyy/HH/mm/ss");

            // +1 turns the 0-based Calendar month back into a 1-based month; seconds are always 0,
            // so any seconds in the original record are dropped.
            String startString = startCalendar.get(Calendar.DAY_OF_MONTH) + "/" + (startCalendar.get(Calendar.MONTH) + 1) + "/" + startCalendar.get(Calendar.YEAR) + "/" +
                    startHour + "/" + startMinute + "/0";
            String endString = endCalendar.get(Calendar.DAY_OF_MONTH) + "/" + (endCalendar.get(Calendar.MONTH) + 1) + "/" + endCalendar.get(Calendar.YEAR) + "/" +
                    endHour + "/" + endMinute + "/0";
            record.start = formatter.parseDateTime(startString);
            record.end = formatter.parseDateTime(endString);

            // The caller reloads its list when it receives RESULT_OK.
            database.updateHistory(record);

            setResult(RESULT_OK);
            finish();
        } else if (id == android.R.id.home) {
            // Up navigation leaves without setting a result, so the caller sees a cancellation and
            // does not reload.
            super.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pads 0 to 9 with a leading zero, so 5 becomes "05" and 12 stays "12".
     */
    private String formatTwoDigits(int n) {
        return (n < 10) ? "0" + n : "" + n;
    }
}
