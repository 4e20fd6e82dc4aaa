/*
 * Draws each home-screen widget's timer for a stored Fast and pushes it to the widget host.
 * onUpdate loads every Fast and saved widget setting from AppDatabase, then for each widget id
 * builds a fresh RemoteViews, resolves its settings and event, and normalises the display mode.
 * setEvents then attaches click intents, and tick fills in the background, tint, name or icon and
 * counter text before calling updateAppWidget. The instance fields carry the current widget's
 * state from onUpdate into setEvents and tick, so those three steps must run in that order for
 * each id. Static maps cache decoded bitmaps for the whole process, and CheckServiceState starts
 * or stops WidgetUpdateService from a refresh-rate preference.
 */
package com.fendefen.fastingtime;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.fendefen.fastingtime.dal.AppDatabase;
import com.fendefen.fastingtime.helpers.FastHelper;
import com.fendefen.fastingtime.helpers.IAPHelper;
import com.fendefen.fastingtime.helpers.PendingIntentHelper;
import com.fendefen.fastingtime.models.Fast;
import com.fendefen.fastingtime.models.Summary;
import com.fendefen.fastingtime.models.Widget;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import androidx.core.content.ContextCompat;

/**
 * The host may create a new provider instance for each broadcast, so anything that must outlive
 * one update lives in the static fields below.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Extra key added to MainActivity intents when the app is opened from a unified widget; its
     * value is RequestCode_WidgetIntent turned into a string, so "12".
     */
    public static String IntentProcessCode = "9108";

    /**
     * Every widget shares this request code for its root click; the extras are the same for all
     * widgets, so FLAG_UPDATE_CURRENT overwriting them changes nothing.
     */
    public static int RequestCode_WidgetIntent = 12;
    /**
     * Base for the settings click; setEvents adds the widget id so each widget gets its own
     * PendingIntent and keeps its own EXTRA_APPWIDGET_ID.
     */
    public static int RequestCode_WidgetSettingsIntent = 13;

    /**
     * File names under the bundled backgrounds asset folder, listed lazily by getAppBackground; a
     * length of zero means the list has not been read yet.
     */
    static String[] assets = new String[0];
    /**
     * Decoded images from the files directory, keyed by their file URI; entries are added and
     * never removed in this class.
     */
    static Map<Uri, Bitmap> customImages = new HashMap<>();
    /**
     * Bundled background bitmaps, keyed by the name the caller asked for rather than the asset
     * that was found, so a fallback image is also stored under the missed name.
     */
    static Map<String, Bitmap> appImages = new HashMap<>();
    /**
     * Icon bitmaps drawn from the icon font, keyed as "codepoint:size".
     */
    static Map<String, Bitmap> materialIcons = new HashMap<>();

    /**
     * Counts per minute used by the heartbeats and breaths modes; -948 marks "not read yet", and
     * onUpdate replaces it from preferences the first time both still hold it.
     */
    static double heartbeats = -948d;
    static double breaths = -948d;

    /**
     * Absolute path of the app's files directory, filled in lazily by tick the first time a stored
     * image is needed.
     */
    static String filesDir = "";

    /**
     * Per-update state set in onUpdate and read by setEvents, tick and the bitmap helpers; it is
     * valid only while one onUpdate call runs.
     */
    private Context context;
    private AppWidgetManager widgetManager;
    private int[] widgetIDs;
    private FastHelper eventHelper;
    private SharedPreferences prefs;

    /**
     * True when the database reports unified mode; together with hasPurchased it picks the
     * overlays, the click actions and whether the real event or the demo event is shown.
     */
    private boolean isUnified;
    private boolean hasPurchased;
    private String displayMode;

    /**
     * Rebuilt for every widget id in onUpdate, so one widget's settings never carry over to the
     * next.
     */
    private RemoteViews remoteViews;

    /**
     * Renders every requested widget id in one pass and then makes sure the refresh service
     * matches the current preference.
     */
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(this.context, appWidgetManager, appWidgetIds);

        this.context = context;
        this.widgetManager = appWidgetManager;
        eventHelper = new FastHelper();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Reads the per-minute rates from preferences only once per process; later changes to
        // those preferences are not picked up while the static values are set.
        if (breaths == -948d && heartbeats == -948d) {
            breaths = prefs.getFloat("breaths", 16);
            heartbeats = prefs.getFloat("heartbeats", 70);
        }

        // Any exception from the database or from rendering ends the loop for the remaining ids,
        // but CheckServiceState below still runs.
        try {
            AppDatabase db = new AppDatabase(this.context);
            this.isUnified = db.isUnified();
            ArrayList<Fast> fasts = db.getAllFasts();
            ArrayList<Widget> widgets = db.getAllWidgets();
            // A null list becomes empty so getWidget falls back to its default settings instead of
            // failing.
            if (widgets == null) {
                widgets = new ArrayList<>();
            }

            this.widgetIDs = appWidgetIds;

            IAPHelper iapHelper = new IAPHelper();
            this.hasPurchased = iapHelper.widgetUnlocked(this.context);
            for (int widgetID : this.widgetIDs) {

                // A new RemoteViews for each widget, so views hidden or filled for one widget
                // start from the layout again for the next.
                this.remoteViews = new RemoteViews(this.context.getApplicationContext().getPackageName(), AppResources.layout.widget_layout);
                //Display the unified info banner?
                this.remoteViews.setViewVisibility(AppResources.id.rlUnified, isUnified ? View.GONE : View.VISIBLE);
                // The locked overlay appears only in unified mode without the purchase; outside
                // unified mode the unified banner above is shown instead.
                this.remoteViews.setViewVisibility(AppResources.id.rlLocked, !this.hasPurchased && this.isUnified ? View.VISIBLE : View.GONE);

                // getWidget returns stored settings for this id or defaults; getEvent then picks
                // the real bound event, the demo event, or null when there are no fasts.
                Widget widget = getWidget(widgetID, widgets);
                Fast event = getEvent(fasts, widget);

                //Inherit the event's display mode
                if (widget.display.equals("inherit") && event != null) {
                    // When the event is null the mode stays "inherit", which no branch in tick
                    // matches, so only background, tint and name are drawn.
                    widget.display = event.displayMode;
                }
                //Single-unit custom modes map to the plain counters
                if(widget.display.startsWith("custom:") && widget.display.contains(":") && !widget.display.contains(";"))
                {
                    // For example "custom:h" gives code "h" and the mode becomes "hours"; any code
                    // not listed keeps the "custom:" mode and goes through the six-cell grid.
                    String code = widget.display.split(":")[1];
                    switch (code)
                    {
                        case "Y":
                            widget.display = "years";
                            break;
                        case "M":
                            widget.display = "months";
                            break;
                        case "D":
                            widget.display = "days";
                            break;
                        case "h":
                            widget.display = "hours";
                            break;
                        case "m":
                            widget.display = "minutes";
                            break;
                        case "s":
                            widget.display = "seconds";
                            break;
                    }
                }

                // Summary and custom modes use the six-cell grid: the align views stay INVISIBLE
                // so they still take space, while the big top and bottom labels are removed;
                // single-value modes do the reverse.
                if (widget.display.equals("summary") || widget.display.startsWith("custom:")) {
                    this.remoteViews.setViewVisibility(AppResources.id.tvTopAlignHack, View.INVISIBLE);
                    this.remoteViews.setViewVisibility(AppResources.id.tvBottomAlignHack, View.INVISIBLE);
                    this.remoteViews.setViewVisibility(AppResources.id.tvTopLabel, View.GONE);
                    this.remoteViews.setViewVisibility(AppResources.id.tvBottomLabel, View.GONE);
                } else {
                    this.remoteViews.setViewVisibility(AppResources.id.tvTopAlignHack, View.GONE);
                    this.remoteViews.setViewVisibility(AppResources.id.tvBottomAlignHack, View.GONE);
                    this.remoteViews.setViewVisibility(AppResources.id.tvTopLabel, View.VISIBLE);
                    this.remoteViews.setViewVisibility(AppResources.id.tvBottomLabel, View.VISIBLE);
                }

                // setEvents must run before tick, because tick sends the RemoteViews to the host
                // and click intents added afterwards would not reach it.
                setEvents(widget);
                tick(event, widget);
            }
        } catch (Exception ex) {
        }

        // Runs after every update, even when rendering threw, so the service state follows the
        // refresh preference and the current widget count.
        CheckServiceState(context);
    }

    /**
     * Picks the click actions from isUnified and hasPurchased: without unified mode the root just
     * opens the app; unified without purchase opens the app with widget_action "iap"; unified with
     * purchase adds a settings click for this widget and a root click carrying the process code.
     */
    private void setEvents(Widget widget) {

        //If not unified, open the app without the unified intent actions
        if (!this.isUnified) {
            Intent clickIntent = new Intent(this.context, MainActivity.class);
            PendingIntent activity = PendingIntent.getActivity(this.context, RequestCode_WidgetIntent, clickIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
            this.remoteViews.setOnClickPendingIntent(AppResources.id.widgetRoot, activity);
        } else {

            //View IAP store page
            if (!this.hasPurchased) {
                Intent clickIntent = new Intent(this.context, MainActivity.class);
                // The extra value is the string "12", built by prefixing an empty string to the
                // request code.
                clickIntent.putExtra(IntentProcessCode, "" + RequestCode_WidgetIntent);
                clickIntent.putExtra("widget_action", "iap");
                PendingIntent activity = PendingIntent.getActivity(this.context, RequestCode_WidgetIntent, clickIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                this.remoteViews.setOnClickPendingIntent(AppResources.id.widgetRoot, activity);
            } else {

                //Open widget configuration
                Intent settingsIntent = new Intent(this.context, MainActivity.class);
                settingsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget.id);
                // For widget id 57 the request code is 13 + 57 = 70, so each widget's settings
                // intent is a separate PendingIntent.
                PendingIntent settingsActivity = PendingIntent.getActivity(this.context, RequestCode_WidgetSettingsIntent + widget.id, settingsIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                this.remoteViews.setOnClickPendingIntent(AppResources.id.flSettings, settingsActivity);

                //Open the app with the widget process code
                Intent clickIntent = new Intent(this.context, MainActivity.class);
                clickIntent.putExtra(IntentProcessCode, "" + RequestCode_WidgetIntent);
                PendingIntent activity = PendingIntent.getActivity(this.context, RequestCode_WidgetIntent, clickIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
                this.remoteViews.setOnClickPendingIntent(AppResources.id.widgetRoot, activity);
            }
        }
    }

    /**
     * Fills the current RemoteViews for one widget and pushes it to the host; with a null event it
     * shows the empty-state panel with the default background instead.
     */
    private void tick(Fast event, Widget widget) {

        if (event != null) {
            this.remoteViews.setViewVisibility(AppResources.id.rlNoAddictions, View.GONE);

            // Only the image view's visibility and bitmap depend on showBackground; the tint layer
            // below is set either way.
            if (widget.showBackground) {
                this.remoteViews.setViewVisibility(AppResources.id.ivBackground, View.VISIBLE);

                //Image stored in the app's files directory
                if (event.background.startsWith("extended:") ||
                        event.background.startsWith("upload:") ||
                        event.background.startsWith("motion:")) {
                    // Looked up once and kept in the static field, so later ticks skip the Context
                    // call.
                    if (filesDir == null || filesDir.equals("")) {
                        filesDir = this.context.getFilesDir().getAbsolutePath();
                    }

                    // For "upload:abc;photo.jpg" the part after the first colon is "abc;photo.jpg"
                    // and the part after the semicolon is "photo.jpg"; a name with no semicolon is
                    // used as is, and anything after a second colon is dropped.
                    String[] fileSource = event.background.split(":");
                    String fileName = fileSource[1];
                    if (fileName.contains(";")) {
                        fileName = fileName.split(";")[1];
                    }

                    // The prefix picks the sub-folder, so "upload:photo.jpg" resolves to
                    // filesDir/image-uploads/photo.jpg.
                    String folderName = "";
                    if (event.background.startsWith("extended:")) {
                        folderName = "extended-images";
                    } else if (event.background.startsWith("upload:")) {
                        folderName = "image-uploads";
                    } else if (event.background.startsWith("motion:")) {
                        folderName = "motion-backgrounds";
                    }

                    String filePath = filesDir + "/" + folderName + "/" + fileName;
                    // Collapses repeated slashes, such as when fileName starts with one, so the
                    // same file always yields the same URI and cache key.
                    while (filePath.contains("//")) {
                        filePath = filePath.replace("//", "/");
                    }
                    Uri customImageUri = Uri.parse("file://" + filePath);

                    // A stored image that is missing or fails to decode falls back to the default
                    // bundled background rather than leaving the view empty.
                    Bitmap bitmap = getCustomBitmap(customImageUri);
                    if (bitmap != null) {
                        this.remoteViews.setImageViewBitmap(AppResources.id.ivBackground, bitmap);
                    } else {
                        this.remoteViews.setImageViewBitmap(AppResources.id.ivBackground, getDefaultAppBackground());
                    }
                }
                //App asset
                else if (event.background.startsWith("app:")) {
                    // Strips only the leading prefix, so "app:welcome.jpg" becomes "welcome.jpg",
                    // which getAppBackground matches against asset names by substring.
                    String fileName = event.background.replaceFirst("app:", "");
                    Bitmap bitmap = getAppBackground(fileName);

                    // On a null bitmap the view keeps whatever the freshly inflated layout shows,
                    // since nothing else has set it in this pass.
                    if (bitmap != null) {
                        this.remoteViews.setImageViewBitmap(AppResources.id.ivBackground, bitmap);
                    }
                } else
                {
                    // Any other background value hides the image view, leaving only the tint
                    // layer.
                    this.remoteViews.setViewVisibility(AppResources.id.ivBackground, View.GONE);
                }
            } else {
                this.remoteViews.setViewVisibility(AppResources.id.ivBackground, View.GONE);
            }

            // Tint levels 0 through 10 choose one of eleven colour resources for the filter layer;
            // any other value leaves the layout's own filter unchanged.
            switch(widget.tint)
            {
                case 0:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_0);
                    break;
                case 1:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_1);
                    break;
                case 2:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_2);
                    break;
                case 3:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_3);
                    break;
                case 4:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_4);
                    break;
                case 5:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_5);
                    break;
                case 6:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_6);
                    break;
                case 7:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_7);
                    break;
                case 8:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_8);
                    break;
                case 9:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_9);
                    break;
                case 10:
                    this.remoteViews.setImageViewResource(AppResources.id.viewBackgroundFilter, AppResources.color.widget_darkness_10);
                    break;
            }

            //Widget text
            if (widget.showName) {
                this.remoteViews.setViewVisibility(AppResources.id.tvName, View.VISIBLE);
                this.remoteViews.setViewVisibility(AppResources.id.ivCleanIcon, View.GONE);
                this.remoteViews.setTextViewText(AppResources.id.tvName, event.name);
                // Resource 0 clears the icon image so a bitmap from an earlier render does not
                // remain behind the name.
                this.remoteViews.setImageViewResource(AppResources.id.ivCleanIcon, 0);
            } else {
                this.remoteViews.setViewVisibility(AppResources.id.tvName, View.GONE);
                this.remoteViews.setViewVisibility(AppResources.id.ivCleanIcon, View.VISIBLE);
                this.remoteViews.setTextViewText(AppResources.id.tvName, "");

                // Icon bitmap size in pixels: 40 for scale 0, 60 for scale 1, 80 for scale 2, and
                // 40 for any other scale.
                int iconSize = 40;
                if (widget.scale == 1) {
                    iconSize = 60;
                } else if (widget.scale == 2) {
                    iconSize = 80;
                }

                // May return null if drawing fails; the view then gets a null bitmap.
                Bitmap icon = getMaterialIcon(event.iconCodePoint, iconSize);
                this.remoteViews.setImageViewBitmap(AppResources.id.ivCleanIcon, icon);
            }

            // Grid labels are set to the fixed unit names here; the custom branch further down
            // overwrites them with its own labels.
            if (widget.display.equals("summary") || widget.display.startsWith("custom:")) {
                this.remoteViews.setTextViewText(AppResources.id.tvYearLabel, this.context.getString(AppResources.string.counterSummaryYears));
                this.remoteViews.setTextViewText(AppResources.id.tvMonthLabel, this.context.getString(AppResources.string.counterSummaryMonths));
                this.remoteViews.setTextViewText(AppResources.id.tvDayLabel, this.context.getString(AppResources.string.counterSummaryDays));
                this.remoteViews.setTextViewText(AppResources.id.tvHourLabel, this.context.getString(AppResources.string.counterSummaryHours));
                this.remoteViews.setTextViewText(AppResources.id.tvMinuteLabel, this.context.getString(AppResources.string.counterSummaryMinutes));
                this.remoteViews.setTextViewText(AppResources.id.tvSecondLabel, this.context.getString(AppResources.string.counterSummarySeconds));

                // Grid sizes by scale: values 20/40/60 and labels 8/16/32; a scale outside 0–2
                // keeps 40 and 16.
                float valueScale = 40;
                float labelScale = 16;
                if (widget.scale == 0) {
                    valueScale = 20;
                    labelScale = 8;
                } else if (widget.scale == 1) {
                    valueScale = 40;
                    labelScale = 16;
                } else if (widget.scale == 2) {
                    valueScale = 60;
                    labelScale = 32;
                }
                scaleText(valueScale, labelScale, widget.display);
            } else {
                // Single-value modes blank all twelve grid views so only the top and bottom labels
                // and the month value view carry text.
                this.remoteViews.setTextViewText(AppResources.id.tvYearValue, "");
                this.remoteViews.setTextViewText(AppResources.id.tvYearLabel, "");
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, "");
                this.remoteViews.setTextViewText(AppResources.id.tvMonthLabel, "");
                this.remoteViews.setTextViewText(AppResources.id.tvDayValue, "");
                this.remoteViews.setTextViewText(AppResources.id.tvDayLabel, "");
                this.remoteViews.setTextViewText(AppResources.id.tvHourValue, "");
                this.remoteViews.setTextViewText(AppResources.id.tvHourLabel, "");
                this.remoteViews.setTextViewText(AppResources.id.tvMinuteValue, "");
                this.remoteViews.setTextViewText(AppResources.id.tvMinuteLabel, "");
                this.remoteViews.setTextViewText(AppResources.id.tvSecondValue, "");
                this.remoteViews.setTextViewText(AppResources.id.tvSecondLabel, "");

                // Single-value sizes: values 20/40/60 and labels 12/24/48 for scales 0–2, larger
                // labels than in grid mode because the bottom label names the unit.
                float valueScale = 40;
                float labelScale = 16;
                if (widget.scale == 0) {
                    valueScale = 20;
                    labelScale = 12;
                } else if (widget.scale == 1) {
                    valueScale = 40;
                    labelScale = 24;
                } else if (widget.scale == 2) {
                    valueScale = 60;
                    labelScale = 48;
                }
                scaleText(valueScale, labelScale, widget.display);
            }

            //Update the timer
            ZonedDateTime startDate = event.date;
            // An event that has not started counts from now, so every elapsed-time mode reads zero
            // and justDate shows the current date.
            if (!event.started) {
                startDate = ZonedDateTime.now();
            }

            ZonedDateTime endDate = ZonedDateTime.now();

            // Stored in the field as well as used locally; every branch below compares against
            // this value.
            displayMode = widget.display;
            if (displayMode.startsWith("custom:")) {
                // Runs before the other eventHelper calls below, which receive no dates of their
                // own.
                eventHelper.getCustomSummary(startDate, endDate, displayMode);
                String[] gridValues = new String[]{"", "", "", "", "", ""};
                String[] gridLabels = new String[]{"", "", "", "", "", ""};

                int typeCount = eventHelper.getCustomTypeCount();
                int itemCount = 0;
                // Fills positions 1 to 6 in order; each enabled position takes the next largest
                // type, so if positions 2 and 5 were the only ones enabled they would get the
                // first and second largest, and all other cells stay empty.
                for (int gridIndex = 1; gridIndex <= 6; gridIndex++) {
                    if (eventHelper.isPositionEnabled(gridIndex, typeCount)) {
                        itemCount++;
                        String nthType = eventHelper.getNthBiggestCustomType(itemCount);
                        gridLabels[gridIndex - 1] = eventHelper.getLabelForCustomType(nthType, this.context);
                        gridValues[gridIndex - 1] = eventHelper.getValueForCustomType(nthType);
                    }
                }

                // Cells are mapped by index onto the year-to-second views whatever unit each cell
                // actually holds.
                this.remoteViews.setTextViewText(AppResources.id.tvYearLabel, gridLabels[0]);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthLabel, gridLabels[1]);
                this.remoteViews.setTextViewText(AppResources.id.tvDayLabel, gridLabels[2]);
                this.remoteViews.setTextViewText(AppResources.id.tvHourLabel, gridLabels[3]);
                this.remoteViews.setTextViewText(AppResources.id.tvMinuteLabel, gridLabels[4]);
                this.remoteViews.setTextViewText(AppResources.id.tvSecondLabel, gridLabels[5]);

                this.remoteViews.setTextViewText(AppResources.id.tvYearValue, gridValues[0]);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, gridValues[1]);
                this.remoteViews.setTextViewText(AppResources.id.tvDayValue, gridValues[2]);
                this.remoteViews.setTextViewText(AppResources.id.tvHourValue, gridValues[3]);
                this.remoteViews.setTextViewText(AppResources.id.tvMinuteValue, gridValues[4]);
                this.remoteViews.setTextViewText(AppResources.id.tvSecondValue, gridValues[5]);
            } else if (displayMode.equals("summary")) {
                // Each part is padded to two digits by getZeroLabel, so 7 minutes shows as "07".
                Summary summary = eventHelper.getSummary(startDate, endDate);
                String years = getZeroLabel(summary.years);
                String month = getZeroLabel(summary.months);
                String days = getZeroLabel(summary.days);
                String hours = getZeroLabel(summary.hours);
                String minutes = getZeroLabel(summary.minutes);
                String seconds = getZeroLabel(summary.seconds);

                this.remoteViews.setTextViewText(AppResources.id.tvYearValue, years);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, month);
                this.remoteViews.setTextViewText(AppResources.id.tvDayValue, days);
                this.remoteViews.setTextViewText(AppResources.id.tvHourValue, hours);
                this.remoteViews.setTextViewText(AppResources.id.tvMinuteValue, minutes);
                this.remoteViews.setTextViewText(AppResources.id.tvSecondValue, seconds);
            } else if (displayMode.equals("justDate")) {
                // Shows the start date as the day number, the short month name in the device
                // locale and the year, all placed in the month value view.
                String month = startDate.getMonth().getDisplayName(TextStyle.SHORT, this.context.getResources().getConfiguration().locale);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, startDate.getDayOfMonth() + " " + month + " " + startDate.getYear());
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, "");
            } else if (displayMode.equals("seconds")) {
                // Whole seconds, shown without rounding or padding.
                long seconds = eventHelper.getSecondsBetween(startDate, endDate);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, "" + seconds);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterSeconds));
            } else if (displayMode.equals("minutes")) {
                // Seconds divided by 60, so 5400 seconds gives 90, shown as "90" or "90.00" with
                // decimals on.
                double minutes = eventHelper.getSecondsBetween(startDate, endDate) / 60d;
                String rounded = getRounded(minutes, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterMinutes));
            } else if (displayMode.equals("hours")) {
                // 5400 seconds gives 1.5 hours, shown as "1" because getRounded truncates, or
                // "1.50" with decimals on.
                double hours = (eventHelper.getSecondsBetween(startDate, endDate) / 60d) / 60d;
                String rounded = getRounded(hours, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterHours));
            } else if (displayMode.equals("days")) {
                // Seconds over 86400, so 129600 seconds gives 1.5 days.
                double days = ((eventHelper.getSecondsBetween(startDate, endDate) / 60d) / 60d) / 24d;
                String rounded = getRounded(days, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterDays));
            } else if (displayMode.equals("weeks")) {
                // Days divided by 7, so 14 whole days reads exactly 2 weeks.
                double weeks = (((eventHelper.getSecondsBetween(startDate, endDate) / 60d) / 60d) / 24d) / 7d;
                String rounded = getRounded(weeks, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterWeeks));
            } else if (displayMode.equals("months")) {
                // Days multiplied by a fixed factor rather than counted in calendar months, so the
                // result does not follow actual month lengths.
                double months = (((eventHelper.getSecondsBetween(startDate, endDate) / 60d) / 60d) / 24d) * 0.03285420944558522;
                String rounded = getRounded(months, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterMonths));
            } else if (displayMode.equals("years")) {
                // Days divided by 365.25, so 730.5 days gives exactly 2 years.
                double years = (((eventHelper.getSecondsBetween(startDate, endDate) / 60d) / 60d) / 24d) / 365.25;
                String rounded = getRounded(years, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterYears));
            } else if (displayMode.equals("heartbeats")) {
                // Elapsed minutes times the per-minute heartbeat rate; 120 seconds at the default
                // 70 gives 140.
                double heartbeatsCount = ((eventHelper.getSecondsBetween(startDate, endDate) / 60d) * heartbeats);
                String rounded = getRounded(heartbeatsCount, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterHeartbeats));
            } else if (displayMode.equals("breaths")) {
                // Same rule with the breath rate; 120 seconds at the default 16 gives 32.
                double breathsCount = ((eventHelper.getSecondsBetween(startDate, endDate) / 60d) * breaths);
                String rounded = getRounded(breathsCount, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterBreaths));
            } else if (displayMode.equals("weekdays")) {
                // The helper's result is divided by 60, 60 and 24, the same steps the days mode
                // applies to seconds.
                double weekdays = ((eventHelper.calculateWeekdaysBetween(startDate, endDate) / 60d) / 60d) / 24d;
                String rounded = getRounded(weekdays, widget.displayDecimals);
                this.remoteViews.setTextViewText(AppResources.id.tvMonthValue, rounded);
                this.remoteViews.setTextViewText(AppResources.id.tvBottomLabel, this.context.getString(AppResources.string.counterWeekdays));
            }

            // A failed host update is ignored here, so the loop in onUpdate still goes on to the
            // next widget.
            try {
                widgetManager.updateAppWidget(widget.id, this.remoteViews);
            } catch (Exception e) {
            }

        } else {
            //No event to display?
            this.remoteViews.setImageViewBitmap(AppResources.id.ivBackground, getDefaultAppBackground());
            // This branch runs only when there are no fasts at all, since getEvent otherwise
            // always returns an event.
            this.remoteViews.setViewVisibility(AppResources.id.rlNoAddictions, View.VISIBLE);
            this.remoteViews.setViewVisibility(AppResources.id.tvName, View.GONE);
            this.remoteViews.setViewVisibility(AppResources.id.ivCleanIcon, View.VISIBLE);

            // Outside any local try, so an exception here is caught in onUpdate and stops the
            // remaining widgets.
            widgetManager.updateAppWidget(widget.id, remoteViews);
        }
    }

    /**
     * Calls TextView.setTextSize through RemoteViews reflection for every grid cell; the top label
     * takes the value size and the bottom label the label size.
     */
    private void scaleText(float valueScale, float labelScale, String displayMode) {
        this.remoteViews.setFloat(AppResources.id.tvYearValue, "setTextSize", valueScale);
        this.remoteViews.setFloat(AppResources.id.tvMonthValue, "setTextSize", valueScale);
        this.remoteViews.setFloat(AppResources.id.tvDayValue, "setTextSize", valueScale);
        this.remoteViews.setFloat(AppResources.id.tvHourValue, "setTextSize", valueScale);
        this.remoteViews.setFloat(AppResources.id.tvMinuteValue, "setTextSize", valueScale);
        this.remoteViews.setFloat(AppResources.id.tvSecondValue, "setTextSize", valueScale);

        this.remoteViews.setFloat(AppResources.id.tvYearLabel, "setTextSize", labelScale);
        this.remoteViews.setFloat(AppResources.id.tvMonthLabel, "setTextSize", labelScale);
        this.remoteViews.setFloat(AppResources.id.tvDayLabel, "setTextSize", labelScale);
        this.remoteViews.setFloat(AppResources.id.tvHourLabel, "setTextSize", labelScale);
        this.remoteViews.setFloat(AppResources.id.tvMinuteLabel, "setTextSize", labelScale);
        this.remoteViews.setFloat(AppResources.id.tvSecondLabel, "setTextSize", labelScale);

        this.remoteViews.setFloat(AppResources.id.tvTopLabel, "setTextSize", valueScale);
        this.remoteViews.setFloat(AppResources.id.tvBottomLabel, "setTextSize", labelScale);
    }

    /**
     * Compares class names of the services reported by ActivityManager.getRunningServices with the
     * given class.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the update service when the refresh rate is above zero, at least one widget exists
     * and the service is not already running; stops it whenever the rate is zero or below.
     */
    public static void CheckServiceState(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference reads as 0, which turns automatic refresh off.
        int refreshRate = prefs.getInt("widgetRefreshRate", 0);
        boolean allowUpdate = (refreshRate > 0);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIDs = manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));

        if (allowUpdate && widgetIDs != null && widgetIDs.length > 0) {
            if (!isServiceRunning(context, WidgetUpdateService.class)) {
                Intent intent = new Intent(context, WidgetUpdateService.class);
                try {
                    // From Android O a background start must go through startForegroundService;
                    // failures to start are ignored.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (Exception e) {
                }
            }
        }

        // Runs whether or not the service is running; with refresh on but no widgets left the
        // service is not stopped here, and onDisabled stops it instead.
        if (!allowUpdate) {
            context.stopService(new Intent(context, WidgetUpdateService.class));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        // Called when the first widget of this provider is added, so the service can start without
        // waiting for an update.
        super.onEnabled(context);

        CheckServiceState(context);
    }

    @Override
    public void onDisabled(Context context) {
        // Called after the last widget is removed: every stored widget row is deleted and the
        // update service is stopped.
        AppDatabase db = new AppDatabase(context);

        db.deleteAllWidgets();

        Intent intent = new Intent(context, WidgetUpdateService.class);
        context.stopService(intent);

        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removes the stored settings for each deleted id, then checks the service again because
        // the widget count may now be zero.
        super.onDeleted(context, appWidgetIds);

        try {
            AppDatabase db = new AppDatabase(context);
            for (int id : appWidgetIds) {
                db.deleteWidget(id);
            }
        } catch (Exception ex) {
        }

        CheckServiceState(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // The host passes parallel arrays of old and new ids after a restore; both go to the
        // database so stored settings can follow the new ids.
        AppDatabase db = new AppDatabase(context);
        db.RemapWidgetIDs(oldWidgetIds, newWidgetIds);

        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    private Widget getWidget(int appWidgetId, ArrayList<Widget> widgets) {
        // Defaults used when no stored row has this id: no bound event, scale 0, tint 2 and
        // summary mode.
        Widget widget = new Widget();
        //Default widget settings
        widget.id = appWidgetId;
        widget.eventId = "";
        widget.scale = 0;
        widget.tint = 2;
        widget.display = "summary";

        // The first stored row with a matching id replaces the defaults completely; ids are
        // compared by value.
        for (Widget w : widgets) {
            if (w.id == appWidgetId) {
                widget = w;
                break;
            }
        }

        return widget;
    }

    /**
     * Returns null when there are no fasts; otherwise the demo event unless both unified and
     * purchased, and then the event whose id matches the widget's eventId, or the first fast when
     * none matches.
     */
    private Fast getEvent(ArrayList<Fast> fasts, Widget widget) {
        if (fasts != null && fasts.size() > 0) {
            Fast defaultEvent = fasts.get(0);

            if (!this.hasPurchased || !this.isUnified) {
                defaultEvent = getFakeEvent();
            } else {
                //Find the event bound to this widget
                for (Fast e : fasts) {
                    if (e.id.equals(widget.eventId)) {
                        defaultEvent = e;
                        break;
                    }
                }
            }

            return defaultEvent;
        }

        return null;
    }

    /**
     * Returns a bundled background by name, using the cache first, and returns null if listing,
     * opening or decoding throws.
     */
    private Bitmap getAppBackground(String filename) {
        try {
            //Cached image?
            if (appImages.containsKey(filename)) {
                return appImages.get(filename);
            }

            // The asset folder is listed once and the array kept; if the folder is empty the list
            // is read again on each call.
            if (assets.length == 0) {
                assets = this.context.getAssets().list("flutter_assets/resources/backgrounds");
            }

            // Falls back to bg_welcome.jpg; a requested "welcome.jpg" matches "bg_welcome.jpg"
            // because the test is a substring match and the first matching asset wins.
            String image = "bg_welcome.jpg";
            for (String asset : assets) {
                if (asset.contains(filename)) {
                    image = asset;
                    break;
                }
            }

            // The decoded bitmap is stored under the requested name before being returned, so the
            // next call with that name skips the asset read.
            try (InputStream ims = this.context.getAssets().open("flutter_assets/resources/backgrounds/" + image)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                appImages.put(filename, BitmapFactory.decodeStream(ims, new Rect(), options));
            }

            return appImages.get(filename);
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Decodes a stored image at reduced size and caches it by URI; returns null for a null URI or
     * on any read or decode error.
     */
    private Bitmap getCustomBitmap(Uri sourceUri) {
        if (sourceUri != null) {
            if (customImages.containsKey(sourceUri)) {
                return customImages.get(sourceUri);
            }

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the image size, which calculateInSampleSize needs before
                // the real decode.
                options.inJustDecodeBounds = true;

                try (InputStream inputStream = this.context.getContentResolver().openInputStream(sourceUri)) {
                    BitmapFactory.decodeStream(inputStream, new Rect(), options);
                }
                // Aims for about 512 by 512 pixels, keeping widget bitmaps small.
                options.inSampleSize = calculateInSampleSize(options, 512, 512);
                options.inJustDecodeBounds = false;
                Bitmap bmp;
                // The stream is opened again because the first pass has already consumed the first
                // one.
                try (InputStream inputStream = this.context.getContentResolver().openInputStream(sourceUri)) {
                    bmp = BitmapFactory.decodeStream(inputStream, new Rect(), options);
                }

                // A null decode result is stored too, so later calls for the same URI return null
                // without trying again.
                customImages.put(sourceUri, bmp);

                return customImages.get(sourceUri);
            } catch (Exception ex) {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request:
     * 2000x1500 against 512 gives 2 (decoded 1000x750), and 4096x4096 gives 8 (decoded 512x512);
     * an image already within the limits gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Passes the full asset file name, which then also serves as the cache key in appImages.
     */
    private Bitmap getDefaultAppBackground() {
        return getAppBackground("bg_grass.jpg");
    }

    /**
     * The icon is cached by code point and size. The (char) cast covers only code points up to
     * 0xFFFF. The glyph is drawn with its baseline at the bottom edge.
     */
    private Bitmap getMaterialIcon(int iconCode, int iconSize) {
        try {
            // For example code point 100 at size 60 gives the key "100:60".
            String key = iconCode + ":" + iconSize;
            if (materialIcons.containsKey(key)) {
                return materialIcons.get(key);
            }

            String text = Character.toString((char) iconCode);
            // ARGB_4444 keeps alpha so the white glyph sits over the widget background.
            Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            // The font is read from the assets on every uncached call; only the finished bitmap is
            // cached.
            Typeface iconTypeface = Typeface.createFromAsset(this.context.getAssets(), "flutter_assets/fonts/MaterialIcons-Regular.otf");
            paint.setAntiAlias(true);
            paint.setSubpixelText(true);
            paint.setTypeface(iconTypeface);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            paint.setTextSize(iconSize);
            canvas.drawText(text, 0, iconSize, paint);

            materialIcons.put(key, bitmap);

            return materialIcons.get(key);
        } catch (Exception ex) {
        }

        return null;
    }

    /**
     * Demo event shown while the widget is locked or not unified: hours mode, the bundled welcome
     * background, icon code point 0, and a start date fixed in the year two before the current one
     * in the system time zone.
     */
    private Fast getFakeEvent() {
        Fast event = new Fast();
        event.displayMode = "hours";
        event.background = "app:welcome.jpg";
        event.icon = "alarm";
        event.iconCodePoint = 0;

        LocalDateTime date = LocalDateTime.of(LocalDateTime.now().getYear() - 2, 5, 11, 19, 30, 40);
        event.date = date.atZone(ZoneId.systemDefault());
        event.started = true;

        return event;
    }

    /**
     * Two decimals via String.format, which uses the default locale so the separator may be a
     * comma; otherwise the value is cast to int, truncating toward zero (1.99 becomes "1") and
     * clamping at Integer.MAX_VALUE.
     */
    private String getRounded(double input, boolean showDecimals) {
        //Show decimal places?
        if (showDecimals) {
            return String.format("%.2f", input);
        } else {
            return "" + (int) input;
        }
    }

    /**
     * Pads values below 10 with one leading zero, so 7 gives "07" and 12 gives "12".
     */
    private String getZeroLabel(long t) {
        if (t >= 10) {
            return "" + t;
        } else {
            return "0" + t;
        }
    }
}
