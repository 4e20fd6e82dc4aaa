/*
 * Tests the home-screen widget, its provider and its update service against a unified.db built
 * from the shipped schema and a purchase flag in FlutterSharedPreferences. Helpers build that
 * database and its rows, mark the widget product bought, and place widgets through the shadow
 * AppWidgetManager to read the rendered views. Taps are followed into MainActivity, whose payload
 * and widget calls are reached through Dart.call. Service tests follow WidgetUpdateService through
 * the queues of started and stopped services, which nextStarted and nextStopped consume one entry
 * at a time.
 */
package com.fendefen.fastingtime;

import static com.fendefen.fastingtime.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendefen.fastingtime.dal.AppDatabase;
import com.fendefen.fastingtime.helpers.IAPHelper;
import com.fendefen.fastingtime.models.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.InputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // The payload is static on MainActivity, so it is cleared before each test; otherwise a
        // tap in one test could supply another test's payload.
        MainActivity.payload = null;
    }

    /** unified.db from the shipped schema, as the Flutter side writes it, with the given rows. */
    private void database(Object[]... rows) throws Exception {
        // Builds the database by running unified.sql split on semicolons; blank pieces, such as
        // the text after the last semicolon, are skipped.
        SQLiteDatabase db = app.openOrCreateDatabase("unified.db", 0, null);
        try (InputStream in = app.getAssets().open("unified.sql")) {
            for (String create : new String(in.readAllBytes(), "UTF-8").split(";")) {
                if (!create.trim().isEmpty()) db.execSQL(create);
            }
        }
        // Each row holds the SQL first and its bind arguments after it.
        for (Object[] row : rows) db.execSQL((String) row[0], Arrays.copyOfRange(row, 1, row.length));
        db.close();
    }

    /** A fasts row: the statement, then its arguments. */
    private static Object[] fast(String id, String name, long secondsAgo) {
        // date is the current time in milliseconds minus secondsAgo, so 90 * 60 makes a fast 90
        // minutes old; every fast is started and shows days.
        return new Object[]{"INSERT INTO fasts (id, name, background, iconCodePoint, date, displayMode, started) VALUES (?, ?, 'app:grass.jpg', 57344, ?, 'days', 1)",
                id, name, System.currentTimeMillis() - secondsAgo * 1000};
    }

    /** A widgets row: id, fastId, display, tint, showName, showBackground, displayDecimals, scale. */
    private static Object[] widget(int id, String fastId, String display, int tint, int showName, int decimals, int scale) {
        // showBackground is fixed at 1 in the statement, so only the other seven values are
        // parameters.
        return new Object[]{"INSERT INTO widgets VALUES (?, ?, ?, ?, ?, 1, ?, ?)", id, fastId, display, tint, showName, decimals, scale};
    }

    private void purchase() {
        // The key is flutter. followed by the SHA-256 of the widget product id, the prefix the
        // Flutter shared_preferences plugin puts on its keys.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putBoolean("flutter." + new IAPHelper().toSha256("com.fendefen.fastingtime.iap.widget"), true).commit();
    }

    private View place() {
        // Creates one widget and returns the view the provider rendered for it.
        return widgets.getViewFor(widgets.createWidget(WidgetProvider.class, AppResources.layout.widget_layout));
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private static int shown(View widget, int id) {
        return widget.findViewById(id).getVisibility();
    }

    @Test
    public void withoutUnifiedDbShowsTheNotUnifiedPanel() {
        // With no unified.db the widget shows the unified panel.
        View widget = place();
        assertEquals(View.VISIBLE, shown(widget, AppResources.id.rlUnified));
        assertEquals(View.GONE, shown(widget, AppResources.id.rlLocked));
    }

    @Test
    public void unpurchasedShowsTheLockedPanelAndASampleFast() throws Exception {
        // A database without the purchase shows the locked panel over a sample counter.
        database(fast("f1", "Water fast", 60));
        View widget = place();
        assertEquals(View.VISIBLE, shown(widget, AppResources.id.rlLocked));
        assertEquals(View.GONE, shown(widget, AppResources.id.rlUnified));
        // The sample started two years before this year at a fixed time, so its year count reads
        // 01 until this year's anniversary of that time and 02 from then on.
        ZonedDateTime sample = LocalDateTime.of(LocalDateTime.now().getYear() - 2, 5, 11, 19, 30, 40).atZone(ZoneId.systemDefault());
        assertEquals(ZonedDateTime.now().isBefore(sample.plusYears(2)) ? "01" : "02", text(widget, AppResources.id.tvYearValue));
    }

    @Test
    public void purchasedShowsTheChosenFastInItsDisplayTintAndScale() throws Exception {
        purchase();
        // f2 is 90 minutes old, so widget 1 shows 1.50 hours with decimals on and widget 2 shows
        // the same fast as 01 hours 30 minutes without its name; widget 3 shows f1's three days as
        // 3 with decimals off.
        database(fast("f1", "Water fast", 3 * 86400), fast("f2", "Dry fast", 90 * 60),
                widget(1, "f2", "hours", 7, 1, 1, 2), widget(2, "f2", "summary", 0, 0, 0, 1), widget(3, "f1", "days", 0, 1, 0, 0));
        // The assertions rely on the created widgets getting ids 1, 2 and 3, the ids of the rows.
        widgets.createWidgets(WidgetProvider.class, AppResources.layout.widget_layout, 3);
        View hours = widgets.getViewFor(1);
        assertEquals(View.GONE, shown(hours, AppResources.id.rlLocked));
        assertEquals("Dry fast", text(hours, AppResources.id.tvName));
        assertEquals("1.50", text(hours, AppResources.id.tvMonthValue));
        assertEquals(app.getString(AppResources.string.counterHours), text(hours, AppResources.id.tvBottomLabel));
        // Scale 2 is expected to give 60 pixels and tint 7 the widget_darkness_7 colour.
        assertEquals(60f, ((TextView) hours.findViewById(AppResources.id.tvMonthValue)).getTextSize(), 0.01);
        ImageView tint = hours.findViewById(AppResources.id.viewBackgroundFilter);
        assertEquals(app.getColor(AppResources.color.widget_darkness_7), ((ColorDrawable) tint.getDrawable()).getColor());

        View summary = widgets.getViewFor(2);
        assertEquals(View.GONE, shown(summary, AppResources.id.tvName));
        assertEquals(View.VISIBLE, shown(summary, AppResources.id.ivCleanIcon));
        assertEquals("01", text(summary, AppResources.id.tvHourValue));
        assertEquals("30", text(summary, AppResources.id.tvMinuteValue));
        assertEquals(app.getString(AppResources.string.counterSummaryHours), text(summary, AppResources.id.tvHourLabel));

        assertEquals("3", text(widgets.getViewFor(3), AppResources.id.tvMonthValue));
    }

    @Test
    public void inheritShowsTheFastsOwnModeAfterAnotherWidgetOnTheSameFast() throws Exception {
        purchase();
        // Widget 2 inherits the mode of the fast row, days, not widget 1's summary on the same
        // fast.
        database(fast("f1", "Water fast", 3 * 86400), widget(1, "f1", "summary", 0, 0, 0, 1), widget(2, "f1", "inherit", 0, 1, 0, 0));
        widgets.createWidgets(WidgetProvider.class, AppResources.layout.widget_layout, 2);
        assertEquals(View.VISIBLE, shown(widgets.getViewFor(1), AppResources.id.ivCleanIcon));
        assertEquals("3", text(widgets.getViewFor(2), AppResources.id.tvMonthValue));
        assertEquals(app.getString(AppResources.string.counterDays), text(widgets.getViewFor(2), AppResources.id.tvBottomLabel));
    }

    @Test
    public void withoutFastsShowsTheNoFastsPanel() throws Exception {
        purchase();
        // The schema alone, with no rows, still counts as a unified database, so the no-fasts
        // panel shows.
        database();
        assertEquals(View.VISIBLE, shown(place(), AppResources.id.rlNoAddictions));
    }

    @Test
    public void inheritWithoutFastsShowsTheNoFastsPanel() throws Exception {
        purchase();
        // An inherit widget whose fast f1 has no row also falls back to the no-fasts panel.
        database(widget(1, "f1", "inherit", 0, 1, 0, 0));
        assertEquals(View.VISIBLE, shown(place(), AppResources.id.rlNoAddictions));
    }

    /** Taps the view and opens MainActivity as the launcher does; returns the payload Dart reads. */
    private Object tap(View view) {
        // The tap's intent is replayed into a new MainActivity before the payload is asked for.
        view.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        return Dart.call("native", "getPayload", null);
    }

    @Test
    public void tapsOpenMainActivityWithTheWidgetPayload() throws Exception {
        database(fast("f1", "Water fast", 60));
        // Before purchase a tap on the root asks for the purchase; after it, the settings button
        // of the second widget placed in this test carries that widget's id, 2.
        assertEquals("widget_action:iap", tap(place().findViewById(AppResources.id.widgetRoot)));
        purchase();
        assertEquals("widget:2", tap(place().findViewById(AppResources.id.flSettings)));
    }

    @Test
    public void channelUpdateRerendersEveryWidgetAndCloseSetsTheResult() throws Exception {
        // Widgets are placed before the purchase and the database exist, so the update call must
        // re-render each of them for the unified panel to disappear.
        int[] ids = widgets.createWidgets(WidgetProvider.class, AppResources.layout.widget_layout, 2);
        purchase();
        database(fast("f1", "Water fast", 60));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(true, Dart.call("widget", "update", null));
        for (int id : ids) assertEquals(View.GONE, shown(widgets.getViewFor(id), AppResources.id.rlUnified));

        // closeWithSuccess finishes with RESULT_OK and the given id as the widget extra.
        assertEquals(true, Dart.call("widget", "closeWithSuccess", args("id", 7)));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // A fresh activity is needed because the first is already finishing.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(true, Dart.call("widget", "closeWithCancellation", null));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private long updatesSent() {
        // Counts only widget update broadcasts among everything sent.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())).count();
    }

    private String nextStarted() {
        // Consumes the next queued start; null once the queue is empty.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String nextStopped() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void refreshRateRunsTheForegroundServiceUntilItsStopAction() throws Exception {
        // With a nonzero refresh rate, placing a widget starts the update service.
        prefs.edit().putInt("widgetRefreshRate", 4).commit();
        place();
        assertEquals(WidgetUpdateService.class.getName(), nextStarted());

        ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);
        // The foreground notification's first action is the stop action, and its content intent
        // opens MainActivity.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.widgetServiceNotificationStop), notification.actions[0].title.toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // After the first idle, advancing the looper clock by 1000 ms is expected to send exactly
        // one more update broadcast.
        long sent = updatesSent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(sent + 1, updatesSent());

        // Sending the stop action stops the service and resets the refresh rate to 0.
        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetUpdateService.class.getName(), nextStopped());
        assertEquals(0, prefs.getInt("widgetRefreshRate", -1));
    }

    @Test
    public void serviceStopsAtRateZeroOrWithoutWidgetsAndFollowsTheChannel() {
        prefs.edit().putInt("widgetRefreshRate", 3).commit();
        // Rate 3 with no widgets placed makes the service stop itself.
        ServiceController<WidgetUpdateService> service = Robolectric.buildService(WidgetUpdateService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        place();
        Robolectric.buildActivity(MainActivity.class).setup();
        while (nextStarted() != null) ;
        // service_restart stops and then starts the service; service_stop only stops it.
        assertEquals(true, Dart.call("widget", "service_restart", null));
        assertEquals(WidgetUpdateService.class.getName(), nextStopped());
        assertEquals(WidgetUpdateService.class.getName(), nextStarted());
        assertEquals(true, Dart.call("widget", "service_stop", null));
        assertEquals(WidgetUpdateService.class.getName(), nextStopped());

        prefs.edit().putInt("widgetRefreshRate", 0).commit();
        // With the rate at 0, CheckServiceState stops the service and starts nothing.
        WidgetProvider.CheckServiceState(app);
        assertEquals(WidgetUpdateService.class.getName(), nextStopped());
        assertEquals(null, nextStarted());
    }

    private String widgetRows() {
        StringBuilder ids = new StringBuilder();
        // Lists stored widget ids separated by spaces, empty when there are none.
        for (Widget widget : new AppDatabase(app).getAllWidgets()) ids.append(widget.id).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void deleteDisableAndRestoreKeepTheWidgetRows() throws Exception {
        database(widget(1, "f1", "days", 0, 1, 0, 0), widget(2, "f1", "days", 0, 1, 0, 0), widget(3, "f1", "days", 0, 1, 0, 0));
        WidgetProvider provider = new WidgetProvider();
        // Deleting widget 1 removes its row.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertEquals("2 3", widgetRows());
        // Restoring maps old id 2 to new id 20, so that row is kept under the new id.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, new int[]{2}).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{20}));
        assertEquals("3 20", widgetRows());
        while (nextStopped() != null) ;
        // Disabling removes every row and stops the update service.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals("", widgetRows());
        assertEquals(WidgetUpdateService.class.getName(), nextStopped());
    }
}
