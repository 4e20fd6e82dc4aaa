/*
 * Shows a review screen for the id passed in the "adcID" extra: a timeline list of fast starts,
 * fast completions and weigh-ins, and a per-day chart of hours fasted drawn in a WebView.
 * rangeDays sets how far back both views reach, with 0 meaning all time. renderTimeline gathers,
 * colours and sorts TimelineItems for a RecyclerView. renderChart relies on buildDayCounts, which
 * splits every fast into per-midnight second totals through addDuration. It then builds one label
 * and one value per sampled day and passes them as ChartData to ChartRenderer.
 */
package com.fendefen.fastingtime;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.fastingtime.adapter.TimelineAdapter;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.ChartData;
import com.fendefen.fastingtime.model.FastingRecord;
import com.fendefen.fastingtime.model.TimelineItem;
import com.fendefen.fastingtime.model.WeighIn;
import com.fendefen.fastingtime.util.ActivityHelper;
import com.fendefen.fastingtime.util.BackgroundHelper;
import com.fendefen.fastingtime.util.ChartRenderer;
import com.fendefen.fastingtime.util.ThemeHelper;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Seconds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ReviewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ActivityHelper activityHelper;

    DataStore dataStore;
    /**
     * Set from the intent extras in onCreate. Both render methods and buildDayCounts read it, so
     * it must be set before they run.
     */
    String addictionId;
    private RecyclerView timelineView;
    private WebView chartView;
    private Spinner rangeSpinner;

    // number of days shown, 0 means all time
    int rangeDays = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.review);

        activityHelper = new ActivityHelper(this);

        dataStore = new DataStore(this);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with a String under "adcID". Without extras, getExtras
        // returns null and this line fails.
        addictionId = (String)extras.get("adcID");

        timelineView = findViewById(R.id.rvTimeLine);
        chartView = findViewById(R.id.wvChart);
        rangeSpinner = findViewById(R.id.spnRange);
        rangeSpinner.setOnItemSelectedListener(new RangeSelectListener(this));

        // for charts
        chartView.getSettings().setJavaScriptEnabled(true);
        // This plain client is replaced by ChartViewClient when renderChart runs just below.
        chartView.setWebViewClient(new WebViewClient());

        renderTimeline();
        renderChart();

        BackgroundHelper.applyBackground(this, R.drawable.bg_ground, 40.0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                super.onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    final void renderTimeline() {
        ArrayList<FastingRecord> records = dataStore.getFastingRecords(addictionId);
        ArrayList<WeighIn> weighIns = dataStore.getWeighIns();
        ArrayList<TimelineItem> items = new ArrayList<>();

        int startTriggerColor = getResources().getColor(R.color.cardGreen);
        int weighInColor = getResources().getColor(R.color.cardBlue);
        int stopTriggerColor = getResources().getColor(R.color.cardRed);
        DateTime now = DateTime.now();
        // Local midnight today, moved back rangeDays - 1 days, minus one second, so the strict
        // isAfter tests below still include an event exactly at that midnight. With rangeDays 7,
        // the cut-off is 23:59:59 seven days back, which covers today and the six days before it.
        // When rangeDays is 0, this value is replaced below.
        DateTime startDate = new DateTime(
                now.getYear(), now.getMonthOfYear(), now.getDayOfMonth(), 0, 0, 0, 0)
                .minusDays(rangeDays - 1).minusSeconds(1);

        // support for all time
        if (rangeDays == 0) {
            // All time starts one day before the earlier of element 0 of the records and element 0
            // of the weigh-ins. An empty list counts as now, so with no data at all the start is
            // one day ago.
            DateTime firstRecord = now;
            DateTime firstWeighIn = now;

            if (records != null && records.size() > 0)
                firstRecord = records.get(0).start;

            if (weighIns != null && weighIns.size() > 0)
                firstWeighIn = weighIns.get(0).date;

            if (firstRecord.isBefore(firstWeighIn))
                startDate = firstRecord.minusDays(1);
            else
                startDate = firstWeighIn.minusDays(1);
        }

        // add the fast events in range to the timeline
        for (FastingRecord record : records) {
            // The start and the end are tested separately. A fast that began before the range but
            // ended inside it adds only its completion item.
            if (record.start.isAfter(startDate)) {
                TimelineItem timelineItem = new TimelineItem();
                timelineItem.date = record.start;
                // The string resource holds a "[name]" placeholder, which is replaced by the
                // record's name.
                timelineItem.text = getString(R.string.started)
                        .replace("[name]", record.name);
                timelineItem.color = startTriggerColor;
                items.add(timelineItem);
            }

            if (record.end.isAfter(startDate)) {
                TimelineItem timelineItem = new TimelineItem();
                timelineItem.date = record.end;
                timelineItem.text = getString(R.string.completed)
                        .replace("[name]", record.name);
                timelineItem.color = stopTriggerColor;
                items.add(timelineItem);
            }
        }

        // add the weigh-in events in range to the timeline
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultUnits = getString(R.string.default_units);
        String units = prefs.getString(PreferencesActivity.prefWeightUnits, defaultUnits);

        for (WeighIn weighIn : weighIns) {
            if (weighIn.date.isAfter(startDate)) {
                TimelineItem timelineItem = new TimelineItem();
                timelineItem.date = weighIn.date;
                // The weigh_in_event resource has three placeholders, filled with the entry name,
                // the raw weight value and the preferred units.
                timelineItem.text = getString(R.string.weigh_in_event)
                        .replace("[name1]", weighIn.name)
                        .replace("[name2]", weighIn.weight + "")
                        .replace("[name3]", units);
                timelineItem.color = weighInColor;
                items.add(timelineItem);
            }
        }

        // sort the timeline items
        Collections.sort(items, new TimelineComparator(this, now));

        // A new layout manager and adapter are set on every call, so re-rendering replaces the
        // whole list rather than updating it.
        timelineView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        timelineView.setLayoutManager(mLayoutManager);

        TimelineAdapter itemsAdapter = new TimelineAdapter(this, items);

        timelineView.setAdapter(itemsAdapter);
    }

    final void renderChart() {
        // configure the web view for the chart
        int transparent = getResources().getColor(R.color.transparent);

        // These settings let the chart page run scripts, use DOM storage, and load both files and
        // network resources. Each setting that only exists from a given API level is guarded by a
        // version check.
        chartView.setBackgroundColor(transparent);
        chartView.getSettings().setJavaScriptEnabled(true);
        chartView.getSettings().setAllowFileAccess(true);
        chartView.getSettings().setDomStorageEnabled(true);
        chartView.getSettings().setBlockNetworkLoads(false);
        chartView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            chartView.getSettings().setAllowFileAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            chartView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            chartView.getSettings().setSafeBrowsingEnabled(false);

        chartView.setNetworkAvailable(true);

        chartView.setWebChromeClient(new ChartChromeClient(this));
        chartView.setWebViewClient(new ChartViewClient(this));

        ChartData chartData = new ChartData();

        chartData.labels = new ArrayList<>();
        chartData.values = new ArrayList<>();

        // Keys are local midnights and values are seconds fasted on that day.
        HashMap<DateTime, Integer> dayDurations = buildDayCounts();

        DateTime today = DateTime.now();

        // For a fixed range, every day from today back through rangeDays - 1 becomes one point,
        // with no skipping.
        int days = rangeDays;
        int skip = 1;

        // support for all time
        if (days == 0)
        {
            // All time starts at the earliest day that has fasting seconds, or at today if there
            // is none, which gives days = 1. If the earliest key is 95 days back, days is 96 and
            // skip is 96 / 30 = 3. Points then fall on i = 0, 3, …, 93, which is 32 points.
            List<DateTime> durationDates = new ArrayList<>(dayDurations.keySet());
            Collections.sort(durationDates);

            DateTime todayMidnight = new DateTime(
                    today.getYear(),
                    today.getMonthOfYear(),
                    today.getDayOfMonth(),
                    0, 0, 0, 0);
            DateTime firstDay = durationDates.isEmpty() ? todayMidnight : durationDates.get(0);

            days = Days.daysBetween(firstDay, todayMidnight)
                        .getDays() + 1;

            // skip days so that long ranges show about 30 data points
            skip = Math.max(1, days / 30);
        }

        for (int i = 0; i < days; i++) {
            // Skipped days do not add into neighbouring points. Each sampled point shows only its
            // own day's total.
            if (i % skip != 0)
                continue;

            // i counts backwards from today, so the lists are filled newest first.
            DateTime date = today.plusDays(-i);

            // set hours, minutes, seconds to zero for comparisons to work
            date = new DateTime(
                    date.getYear(),
                    date.getMonthOfYear(),
                    date.getDayOfMonth(),
                    0, 0, 0, 0);

            chartData.labels.add(date.toString(org.joda.time.format.DateTimeFormat.mediumDate()));

            if (dayDurations.containsKey(date)) {
                // Seconds are converted to hours and rounded to two decimals. 5400 seconds gives
                // 1.5, and 1000 seconds gives 0.2777…, which becomes round(27.77) = 28 and then
                // 0.28.
                double hours = dayDurations.get(date) / 60.0 / 60.0;

                hours = Math.round(hours * 100);
                hours /= 100;

                chartData.values.add(hours);
            }
            else {
                chartData.values.add(0d);
            }
        }

        // reverse the data so that the days flow in chronological order
        Collections.reverse(chartData.values);
        Collections.reverse(chartData.labels);

        try {
            // If resolving the theme colour throws, or yields nothing, the fixed hex value below
            // is used instead.
            chartData.color = resolveColorAttr("colorAccent", R.attr.colorAccent);
        }
        catch (Exception ignored) { }

        if (chartData.color == null || chartData.color.equals(""))
            chartData.color = "#4fb3bf";

        ChartRenderer chartRenderer = new ChartRenderer(this);

        chartRenderer.render(chartView, chartData);
    }

    /**
     * Sums seconds per day key. The first value for a key is stored as given. Later values are
     * added on, so two fasts of 3600 seconds on the same day give 7200.
     */
    private void addDuration(HashMap<DateTime, Integer> dayDurations,
                             DateTime date, int duration) {

        if (dayDurations.containsKey(date)) {
            int currentDuration = dayDurations.get(date);

            dayDurations.put(date, duration + currentDuration);
        }
        else {
            dayDurations.put(date, duration);
        }
    }

    /**
     * Fasts are split at each midnight. Take a fast from 20:00 on day A to 08:00 on day A+2, so
     * days is 2. Day A gets 14400 seconds up to its following midnight. The loop runs once and
     * gives day A+1 a full 86400. Day A+2 gets 28800 seconds from its midnight to the end, for a
     * total of 129600 seconds, or 36 hours.
     */
    private HashMap<DateTime, Integer> buildDayCounts() {
        HashMap<DateTime, Integer> dayDurations = new HashMap<>();
        ArrayList<FastingRecord> records = dataStore.getFastingRecords(addictionId);

        // build the fasting seconds for each date, splitting fasts that span several days
        // 60 * 60 * 24 = 86400 seconds in a day
        for (FastingRecord record : records) {
            DateTime startDate = new DateTime(
                    record.start.getYear(),
                    record.start.getMonthOfYear(),
                    record.start.getDayOfMonth(),
                    0, 0, 0, 0);

            DateTime endDate = new DateTime(
                    record.end.getYear(),
                    record.end.getMonthOfYear(),
                    record.end.getDayOfMonth(),
                    0, 0, 0, 0);

            // Only the calendar dates are compared, so a fast from 23:00 to 01:00 the next day
            // counts as days = 1 and is split across two days.
            Days dateDiff = Days.daysBetween(startDate, endDate);
            int days = dateDiff.getDays();

            if (days > 0) {
                DateTime dayMidnight = new DateTime(
                        record.start.getYear(),
                        record.start.getMonthOfYear(),
                        record.start.getDayOfMonth(),
                        0, 0, 0, 0)
                        .plusDays(1);

                Seconds seconds = Seconds.secondsBetween(record.start, dayMidnight);
                int duration = seconds.getSeconds();

                // Reset to the start day's midnight so the in-between loop can step forward one
                // day at a time from there.
                dayMidnight = new DateTime(
                        record.start.getYear(),
                        record.start.getMonthOfYear(),
                        record.start.getDayOfMonth(),
                        0, 0, 0, 0);

                addDuration(dayDurations, dayMidnight, duration);

                duration = 60 * 60 * 24;

                // handle all days in between
                for (int i = 0; i < days - 1; i++) {
                    dayMidnight = dayMidnight.plusDays(1);

                    addDuration(dayDurations, dayMidnight, duration);
                }

                // handle fasting from the start of the end date
                dayMidnight = new DateTime(
                        record.end.getYear(),
                        record.end.getMonthOfYear(),
                        record.end.getDayOfMonth(),
                        0, 0, 0, 0);

                seconds = Seconds.secondsBetween(dayMidnight, record.end);
                duration = seconds.getSeconds();

                addDuration(dayDurations, dayMidnight, duration);
            }
            else if (days == 0) {
                // fast started and ended on the same day
                startDate = new DateTime(
                        record.start.getYear(),
                        record.start.getMonthOfYear(),
                        record.start.getDayOfMonth(),
                        0, 0, 0, 0);

                Seconds diff = Seconds.secondsBetween(record.start, record.end);
                int duration = diff.getSeconds();

                addDuration(dayDurations, startDate, duration);
            }
        }

        return dayDurations;
    }

    /**
     * From Lollipop on, the attribute id is resolved directly. Older versions look the attribute
     * up by name in the app's package. Only the low 24 bits are kept, so the alpha is dropped:
     * data 0xFF4FB3BF becomes "#4FB3BF".
     */
    private String resolveColorAttr(String attrName, int attrId) {
        TypedValue resolvedAttr = new TypedValue();

        // resolve the attribute
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getTheme().resolveAttribute(attrId, resolvedAttr, true);
        else {
            int resId = getResources().getIdentifier(attrName, "attr", getPackageName());
            getTheme().resolveAttribute(resId, resolvedAttr, true);
        }

        // convert to hex color
        return String.format("#%06X", 0xFFFFFF & resolvedAttr.data);
    }
}
