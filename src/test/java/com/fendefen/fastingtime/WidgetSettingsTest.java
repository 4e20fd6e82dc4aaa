/*
 * Covers the widget configuration screen, the goal notification receiver and the in-app purchase
 * sync service under Robolectric. Entitlements live in EntitlementStore, bound to the test
 * application in setUp, and each test unlocks what it needs before opening a screen. Widget tests
 * open the configuration for widget id 5, answer its list dialogs through pick, and read the saved
 * WidgetSettings back through a new DataStore. Goal tests call the receiver directly and inspect
 * the posted notifications. Sync tests seed BillingClient's static purchases list by reflection,
 * create the service, then check the entitlements and that the service ended.
 */
package com.fendefen.fastingtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.DisplayMode;
import com.fendefen.fastingtime.model.FastPeriod;
import com.fendefen.fastingtime.model.FastingUnit;
import com.fendefen.fastingtime.model.HeadingMode;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.model.WidgetSettings;
import com.fendefen.fastingtime.notifications.GoalNotificationPublisher;
import com.fendefen.fastingtime.tasks.IAPSyncService;
import com.fendefen.fastingtime.util.EntitlementStore;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DataStore store;

    @Before
    public void setUp() {
        EntitlementStore.initialize(app); // bind to this test's preferences
        store = new DataStore(app);
    }

    /** A fast with one period of the given length, in session since hoursAgo. */
    private Addiction fast(String id, FastingUnit unit, long seconds, int hoursAgo) {
        // Saves at once; the period id is p plus the fast id, which goal passes as goalID, and
        // currentSession with a start hoursAgo back sets how long the fast has run.
        Addiction a = new Addiction();
        a.id = id;
        a.name = "Fast " + id;
        a.startDate = DateTime.now().minusHours(hoursAgo);
        a.displayMode = DisplayMode.Summary;
        a.headingMode = HeadingMode.GoalHeading;
        a.fastingUnit = unit;
        a.currentSession = true;
        FastPeriod p = new FastPeriod();
        p.id = "p" + id;
        p.addictionId = id;
        p.durationSeconds = seconds;
        a.periods.add(p);
        store.saveAddiction(a);
        return a;
    }

    private WidgetConfigurationActivity open() {
        // appWidgetId is the value of AppWidgetManager.EXTRA_APPWIDGET_ID; every test here
        // configures widget 5.
        Intent intent = new Intent(app, WidgetConfigurationActivity.class).putExtra("appWidgetId", 5);
        return Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
    }

    private View view(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Clicks the button, then clicks the item at index in the list of the dialog it opened; this
     * relies on that dialog being the latest one shown.
     */
    private void pick(Activity a, int button, int index) {
        view(a, button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    private void done(WidgetConfigurationActivity a) {
        // Idles first so posted work has run, then calls onOptionsItemSelected directly with the
        // toolbar's done item.
        shadowOf(Looper.getMainLooper()).idle();
        a.onOptionsItemSelected(((Toolbar) view(a, R.id.toolbar)).getMenu().findItem(R.id.action_done));
    }

    private String text(Activity a, int id) {
        return ((Button) view(a, id)).getText().toString();
    }

    @Test
    public void lockedWidgetShowsUnlockPanelWithoutDone() {
        WidgetConfigurationActivity a = open();
        shadowOf(Looper.getMainLooper()).idle();
        // Without any unlock, the locked panel replaces the settings and the toolbar has no done
        // item; unlock opens MainActivity.
        assertEquals(View.VISIBLE, view(a, R.id.llLocked).getVisibility());
        assertEquals(View.GONE, view(a, R.id.llConfig).getVisibility());
        assertNull(((Toolbar) view(a, R.id.toolbar)).getMenu().findItem(R.id.action_done));
        view(a, R.id.btnUnlock).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockedWithoutFastsShowsNoFastsPanel() {
        // The widget unlock alone passes the lock; with no fasts stored, the no-fasts panel shows.
        EntitlementStore.unlockWidget();
        WidgetConfigurationActivity a = open();
        assertEquals(View.VISIBLE, view(a, R.id.llNoAddictions).getVisibility());
        assertEquals(View.GONE, view(a, R.id.llConfig).getVisibility());
    }

    @Test
    public void newWidgetSettingsArePickedAndSaved() {
        // The bundle unlock also opens the widget settings.
        EntitlementStore.unlockBundle();
        fast("1", FastingUnit.Hours, 3600, 0);
        fast("2", FastingUnit.Hours, 3600, 0);
        WidgetConfigurationActivity a = open();
        // A widget with no stored settings starts as New widget on the first fast, with Medium
        // darkness.
        assertEquals("New widget", a.getSupportActionBar().getTitle().toString());
        assertEquals("Fast 1", text(a, R.id.btnAddiction));
        assertEquals("Medium", text(a, R.id.btnDarkness));
        pick(a, R.id.btnAddiction, 1);
        // Display mode index 2 is stored as DisplayMode.Hours and text size index 2 shows as
        // Large; the other indices are stored as picked.
        pick(a, R.id.btnDisplayMode, 2);
        pick(a, R.id.btnBackground, 1);
        pick(a, R.id.btnDarkness, 3);
        pick(a, R.id.btnTextSize, 2);
        assertEquals("Fast 2", text(a, R.id.btnAddiction));
        assertEquals("Large", text(a, R.id.btnTextSize));
        // Each switch is toggled once: showName becomes true and the widget service preference
        // becomes false, a change the getBoolean default of true would hide if nothing were
        // written.
        view(a, R.id.swShowName).performClick();
        view(a, R.id.swWidgetService).performClick();
        // Clearing earlier broadcasts makes the update sent by done the first one recorded.
        shadowOf(app).clearBroadcastIntents();
        done(a);

        WidgetSettings s = new DataStore(app).getWidgetSettings(5);
        assertEquals("2", s.addictionId);
        assertEquals(DisplayMode.Hours, s.displayMode);
        assertEquals(1, s.backgroundIndex);
        assertEquals(3, s.darknessIndex);
        assertEquals(2, s.textSizeIndex);
        assertTrue(s.showName);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("WidgetUpdateService", true));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result intent echoes the widget id.
        assertEquals(5, shadowOf(a).getResultIntent().getIntExtra("appWidgetId", 0));
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editedWidgetShowsAndUpdatesStoredSettings() {
        EntitlementStore.unlockWidget();
        fast("1", FastingUnit.Hours, 3600, 0);
        WidgetSettings s = new WidgetSettings();
        // Stored settings for widget 5 switch the title to Edit widget and preload the buttons;
        // text size index 1 shows as Medium.
        s.appWidgetId = 5;
        s.addictionId = "1";
        s.displayMode = DisplayMode.Days;
        s.textSizeIndex = 1;
        s.showName = true;
        store.addWidgetSettings(s);
        WidgetConfigurationActivity a = open();
        assertEquals("Edit widget", a.getSupportActionBar().getTitle().toString());
        assertEquals("Days", text(a, R.id.btnDisplayMode));
        assertEquals("Medium", text(a, R.id.btnTextSize));
        assertTrue(((Switch) view(a, R.id.swShowName)).isChecked());
        pick(a, R.id.btnDarkness, 1);
        done(a);
        // Only the darkness changes, and it is written back to the same widget's row.
        assertEquals(1, new DataStore(app).getWidgetSettings(5).darknessIndex);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    private List<Notification> goal(String periodId) {
        // Runs the receiver for one goal id and returns every notification posted so far in this
        // test, not only the new one.
        new GoalNotificationPublisher().onReceive(app, new Intent().putExtra("goalID", periodId));
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void reachedGoalPostsNotificationOpeningMainActivity() {
        // A 16-hour goal on a fast running 17 hours has been reached; the text shows the goal in
        // the fast's unit with one decimal.
        fast("1", FastingUnit.Hours, 16 * 3600, 17);
        Notification n = goal("p1").get(0);
        assertEquals("Fast 1: goal reached!", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("16.0 hours", n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent opens MainActivity with the goal-reached action, the fast's name and
        // its id.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(RequestCodes.ACTION_GOAL_REACHED, open.getStringExtra(RequestCodes.ACTION_KEY));
        assertEquals("Fast 1", open.getStringExtra(RequestCodes.ADDICTION_NAME_KEY));
        assertEquals("1", open.getStringExtra("adcID"));
    }

    @Test
    public void dayGoalIsShownInDays() {
        // A 2-day goal after 49 hours is shown in days.
        fast("1", FastingUnit.Days, 2 * 86400, 49);
        assertEquals("2.0 days", goal("p1").get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void goalNotReachedOrSwitchedOffPostsNothing() {
        // 15 of 16 hours posts nothing; because goal returns all notifications, the second empty
        // list also shows that the preference suppressed the reached goal of fast 2.
        fast("1", FastingUnit.Hours, 16 * 3600, 15);
        assertTrue(goal("p1").isEmpty());
        fast("2", FastingUnit.Hours, 16 * 3600, 17);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enableGoalNotifications", false).commit();
        assertTrue(goal("p2").isEmpty());
    }

    @SuppressWarnings("unchecked")
    private IAPSyncService sync(String... purchases) throws Exception {
        // BillingClient's static purchases list is filled by reflection before the service is
        // created, and cleared in finally so no purchase reaches a later test even when create
        // fails.
        Field f = BillingClient.class.getDeclaredField("purchases");
        f.setAccessible(true);
        List<Purchase> store = (List<Purchase>) f.get(null);
        for (String json : purchases) store.add(new Purchase(json, ""));
        try {
            return Robolectric.buildService(IAPSyncService.class).create().get();
        } finally {
            store.clear();
        }
    }

    private void assertEnded(IAPSyncService service) throws Exception {
        // The private billingClient must no longer be ready, and the service must have stopped
        // itself.
        Field f = IAPSyncService.class.getDeclaredField("billingClient");
        f.setAccessible(true);
        assertFalse(((BillingClient) f.get(service)).isReady());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void syncWithoutPurchasesLeavesEverythingLockedAndStops() throws Exception {
        // No purchases leave every entitlement locked.
        IAPSyncService service = sync();
        assertFalse(EntitlementStore.isUnlocked());
        assertFalse(EntitlementStore.isPremium());
        assertFalse(EntitlementStore.isAdsDisabled());
        assertEnded(service);
    }

    @Test
    public void syncUnlocksPurchasedAndLocksRefunded() throws Exception {
        // The cloud unlock granted beforehand is removed by the entry with purchaseState 2, while
        // the widget entry with purchaseState 0 unlocks the widget.
        EntitlementStore.unlockCloud();
        IAPSyncService service = sync("{\"productId\":\"com.fendefen.fastingtime.iap.widget\",\"purchaseState\":0}",
                "{\"productId\":\"com.fendefen.fastingtime.cloud\",\"purchaseState\":2}");
        assertTrue(EntitlementStore.isWidgetUnlocked());
        assertFalse(EntitlementStore.isCloudUnlocked());
        assertEnded(service);
    }
}
