/*
 * Shows a fasting progress summary for the id passed in the "adcID" extra: how many fasts there
 * are, when the earliest began and how long ago, the total time fasted, the number of weigh-ins,
 * the weight change from first to last, and before/after photos. onCreate applies the theme, sets
 * up the toolbar, binds the views and then calls loadProgress. loadProgress reads fasts and
 * weigh-ins from DataStore, sorts them with the comparators, and writes the results into the bound
 * views. formatDuration turns a second count into text in a single unit.
 */
package com.fendefen.fastingtime;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.FastingRecord;
import com.fendefen.fastingtime.model.WeighIn;
import com.fendefen.fastingtime.util.ActivityHelper;
import com.fendefen.fastingtime.util.BackgroundHelper;
import com.fendefen.fastingtime.util.DurationConverter;
import com.fendefen.fastingtime.util.ThemeHelper;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

import java.util.ArrayList;
import java.util.Collections;

public class ProgressActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ActivityHelper activityHelper;

    /**
     * Created in onCreate and used only by formatDuration to convert seconds into minutes, hours
     * or days and to format the number.
     */
    private DurationConverter timeFormatter;

    DataStore dataStore;

    private TextView startedFastingText;
    private TextView fastsCompletedText;
    private TextView totalTimeText;
    private TextView weighInsText;
    private TextView weightLostText;
    private ImageView beforeImage;
    private ImageView afterImage;
    private TextView beforeNaText;
    private TextView afterNaText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the layout inflated
        // below is styled with it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        dataStore = new DataStore(this);

        // The launching intent must carry extras with a String under "adcID". Without extras,
        // getExtras returns null and the next line fails.
        Bundle extras = getIntent().getExtras();
        String id = (String)extras.get("adcID");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.progress);

        activityHelper = new ActivityHelper(this);

        timeFormatter = new DurationConverter();

        BackgroundHelper.applyBackground(this, R.drawable.bg_beach_run, 40.0);

        // Must run before loadProgress, which writes into every field bound here.
        bindViews();

        loadProgress(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                // The toolbar's up arrow behaves like the back button. The call still falls
                // through to the superclass handler, and its result is returned.
                super.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadProgress(String addictionId) {

        // Fasting records are fetched for the given id, but getWeighIns takes no id, so the weight
        // section shows whatever that call returns.
        ArrayList<FastingRecord> records = dataStore.getFastingRecords(addictionId);
        ArrayList<WeighIn> weighIns = dataStore.getWeighIns();
        // A single "now" is shared by both comparators and the "ago" computation, so they all
        // measure from the same moment.
        DateTime now = DateTime.now();

        if (records != null && records.size() > 0) {
            fastsCompletedText.setText(records.size() + "");

            // sort the records so that the earliest fast is in position 0
            Collections.sort(records, new FastingComparator(this, now));

            FastingRecord earliest = records.get(0);
            String earliestDate = earliest.start.toString(org.joda.time.format.DateTimeFormat.mediumDate());
            // For a start 90000 seconds ago (over a day), formatDuration takes its days branch.
            int secondsAgo = Seconds.secondsBetween(earliest.start, now).getSeconds();

            startedFastingText.setText(
                    earliestDate + " ("
                    + formatDuration(secondsAgo) + " "
                    + getString(R.string.ago) + ")");

            // compute total time
            int seconds = 0;

            // Each record adds end minus start. A record whose end is before its start makes a
            // negative contribution.
            for (FastingRecord item : records)
                seconds += Seconds.secondsBetween(item.start, item.end).getSeconds();

            totalTimeText.setText(formatDuration(seconds));
        }
        else {
            fastsCompletedText.setText("0");
            startedFastingText.setText(R.string.not_available);
            totalTimeText.setText(R.string.not_available);
        }

        if (weighIns != null && weighIns.size() > 0) {
            weighInsText.setText(weighIns.size() + "");

            // sort the weigh-ins so that the earliest is in position 0
            Collections.sort(weighIns, new WeighInComparator(this, now));

            // After sorting, index 0 is the earliest weigh-in and the last index the latest. A
            // record going from 80.0 to 77.5 shows "2.5" plus the units, and a gain shows as a
            // negative number.
            double first = weighIns.get(0).weight;
            double last = weighIns.get(weighIns.size() - 1).weight;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String defaultUnits = getString(R.string.default_units);
            // Units come from the default shared preferences under
            // PreferencesActivity.prefWeightUnits. If that key is unset, the default_units string
            // resource is used.
            String units = prefs.getString(PreferencesActivity.prefWeightUnits, defaultUnits);

            weightLostText.setText((first - last) + " " + units);

            // get weigh-in entries with a photo
            ArrayList<WeighIn> photoWeighIns = new ArrayList<>();

            for (WeighIn weighIn : weighIns) {
                if (weighIn.photoPath != null && !weighIn.photoPath.equals(""))
                    photoWeighIns.add(weighIn);
            }

            if (photoWeighIns.size() >= 2) {
                // we have at least two photos, use the first and last
                beforeImage.setVisibility(View.VISIBLE);
                afterImage.setVisibility(View.VISIBLE);
                beforeNaText.setVisibility(View.GONE);
                afterNaText.setVisibility(View.GONE);

                // With exactly two photo entries these are the two of them. With more, any entries
                // in between are not shown.
                WeighIn beforeWeighIn = photoWeighIns.get(0);
                WeighIn afterWeighIn = photoWeighIns.get(photoWeighIns.size() - 1);

                // render before and after
                Glide.with(this).load("file://" + beforeWeighIn.photoPath).into(beforeImage);
                Glide.with(this).load("file://" + afterWeighIn.photoPath).into(afterImage);

                // enable clicking on beforeImage
                beforeImage.setOnClickListener(new BeforePhotoListener(this, beforeWeighIn));

                // enable clicking on afterImage
                afterImage.setOnClickListener(new AfterPhotoListener(this, afterWeighIn));
            }
            else if (photoWeighIns.size() == 1){
                // we only have one photo, show it
                beforeImage.setVisibility(View.VISIBLE);
                afterImage.setVisibility(View.GONE);
                beforeNaText.setVisibility(View.GONE);
                afterNaText.setVisibility(View.VISIBLE);

                // render the photo
                Glide.with(this).load("file://" + photoWeighIns.get(0).photoPath).into(beforeImage);

                // enable clicking on beforeImage
                WeighIn beforeWeighIn = photoWeighIns.get(0);

                // A single photo goes in the before slot. The after slot shows its N/A text
                // instead.
                beforeImage.setOnClickListener(new SinglePhotoListener(this, beforeWeighIn));
            }
            else {
                // no photos found, show an N/A text
                beforeImage.setVisibility(View.GONE);
                afterImage.setVisibility(View.GONE);
                beforeNaText.setVisibility(View.VISIBLE);
                afterNaText.setVisibility(View.VISIBLE);
            }
        }
        else {
            weighInsText.setText("0");
            weightLostText.setText(getString(R.string.not_available));

            beforeImage.setVisibility(View.GONE);
            afterImage.setVisibility(View.GONE);
            beforeNaText.setVisibility(View.VISIBLE);
            afterNaText.setVisibility(View.VISIBLE);

            // rlRoot must exist in activity_progress. LENGTH_INDEFINITE keeps the message on
            // screen until it is dismissed or replaced.
            Snackbar.make(findViewById(R.id.rlRoot),
                    R.string.before_after_empty, Snackbar.LENGTH_INDEFINITE).show();
        }
    }

    /**
     * Picks the largest unit whose threshold the input has reached: under 60 gives raw seconds,
     * under 3600 gives minutes, under 86400 gives hours, and anything else gives days. For
     * example, 5400 fails the 3600 test and passes the 86400 test, so it is shown in hours via
     * toHours. Zero and negative inputs land in the seconds branch unchanged.
     */
    private String formatDuration(int seconds) {

        String message;

        if (seconds < 60) {
            message = seconds + " " + getString(R.string.Seconds);
        }
        else if (seconds < (60 * 60)) {
            long minutes = timeFormatter.toMinutes(seconds);
            message = timeFormatter.formatNumber(minutes) + " " + getString(R.string.Minutes);
        }
        else if (seconds < (60 * 60 * 24)) {
            long hours = timeFormatter.toHours(seconds);
            message = timeFormatter.formatNumber(hours) + " " + getString(R.string.Hours);
        }
        else {
            long days = timeFormatter.toDays(seconds);
            message = timeFormatter.formatNumber(days) + " " + getString(R.string.Days);
        }

        return message;
    }

    private void bindViews() {
        startedFastingText = findViewById(R.id.tvStartedFasting);
        fastsCompletedText = findViewById(R.id.tvFastsCompleted);
        totalTimeText = findViewById(R.id.tvTotalTimeFasted);

        weighInsText = findViewById(R.id.tvWeighIns);
        weightLostText = findViewById(R.id.tvWeightLost);
        beforeImage = findViewById(R.id.ivBefore);
        afterImage = findViewById(R.id.ivAfter);
        beforeNaText = findViewById(R.id.tvBeforeNA);
        afterNaText = findViewById(R.id.tvAfterNA);
    }
}
