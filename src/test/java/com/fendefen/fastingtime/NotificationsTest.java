/*
 * Robolectric tests for the notifications channel and the Android parts behind it. A typical test
 * calls a channel method, inspects the alarm recorded by the shadow AlarmManager, fires it by
 * sending its PendingIntent and idling the main looper, and then checks the posted notification
 * and what a tap on it hands back to getData. Fast and journal rows live in unified.db, which the
 * helpers create from the unified.sql asset on first use. Two nested shadows reproduce Android 12
 * refusals, of exact alarms without permission and of PendingIntents without a mutability flag, to
 * prove the code under test avoids them.
 */
package com.fendefen.fastingtime;

import static com.fendefen.fastingtime.Dart.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.fendefen.fastingtime.helpers.FastHelper;
import com.fendefen.fastingtime.helpers.LegacyNotificationHelper;
import com.fendefen.fastingtime.models.Summary;
import com.fendefen.fastingtime.notifications.NotificationService;
import com.fendefen.fastingtime.notifications.NotifyManager;
import com.fendefen.fastingtime.notifications.SessionNotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.InputStream;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * System services fetched from the application context are the ones whose shadows record
     * channels, notifications and alarms.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        // The field is static, so data left by a tap in an earlier test would otherwise be seen by
        // getData.
        MainActivity.notificationData = null;
        // The activity is launched first so that channel calls have a running activity, on which
        // permission requests and settings launches are recorded.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Creates unified.db from the shipped schema, as the Flutter side does, and runs the given statement. */
    private void database(String sql, Object... args) throws Exception {
        // Existence is checked before opening because openOrCreateDatabase creates the file; the
        // schema runs only on a new file, so repeated calls in one test never run CREATE twice.
        boolean exists = app.getDatabasePath("unified.db").exists();
        SQLiteDatabase db = app.openOrCreateDatabase("unified.db", 0, null);
        try (InputStream in = app.getAssets().open("unified.sql")) {
            // Each piece between semicolons runs as one statement; the blank piece after the final
            // semicolon is skipped.
            for (String create : new String(in.readAllBytes(), "UTF-8").split(";")) {
                if (!exists && !create.trim().isEmpty()) db.execSQL(create);
            }
        }
        // The given statement runs after the schema, with args bound to its placeholders in order.
        db.execSQL(sql, args);
        db.close();
    }

    private void fast(boolean started, double duration, String unit, long date) throws Exception {
        // Every fast gets id f1, the id the tests pass to sessionSchedule; started is stored as 1
        // or 0 and date as epoch milliseconds.
        database("INSERT INTO fasts (id, name, duration, unitOption, date, started) VALUES ('f1', 'Water fast', ?, ?, ?, ?)",
                duration, unit, date, started ? 1 : 0);
    }

    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending runs the broadcast the alarm holds, and idling lets the receiver and any work it
        // posts finish before the assertions.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches MainActivity as a tap on the notification does and answers getData. */
    private Object tap(Notification notification) {
        // The saved intent is the one the notification would launch when tapped.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Launching a new activity with that intent is what fills the data that getData answers.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        return Dart.call("notifications", "getData", null);
    }

    @Test
    public void initCreatesTheFourChannelsAndDeleteChannelsRemovesThem() {
        String[] enabled = {"motivationChannelEnabled", "journalChannelEnabled", "progressChannelEnabled", "sessionChannelEnabled"};
        assertEquals(true, Dart.call("notifications", "init", null));
        // Four channels appear, one for each of the motivation, journal, progress and session
        // flags checked next.
        assertEquals(4, notifications().getNotificationChannels().size());
        for (String method : enabled) assertEquals(method, true, Dart.call("notifications", method, null));

        assertEquals(true, Dart.call("notifications", "deleteChannels", null));
        assertEquals(0, notifications().getNotificationChannels().size());
        for (String method : enabled) assertEquals(method, false, Dart.call("notifications", method, null));
        // hasNotificationChannels still answers true after the deletion, so its reply does not
        // follow the channel count.
        assertEquals(true, Dart.call("notifications", "hasNotificationChannels", null));
    }

    @Test
    public void permissionCallsFollowTheGrantAndOpenTheSettings() {
        assertEquals(true, Dart.call("notifications", "requiresAndroidRuntimePermission", null));
        // The shadow starts with notifications enabled, reported as "authorized"; disabling them
        // gives "denied".
        assertEquals("authorized", Dart.call("notifications", "permissionStatus", null));
        notifications().setNotificationsEnabled(false);
        assertEquals("denied", Dart.call("notifications", "permissionStatus", null));

        assertEquals(true, Dart.call("notifications", "requestPermission", null));
        // The request is recorded on the activity, so requestPermission depends on the activity
        // launched in setUp.
        assertEquals(NotifyManager.permissionRequestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        assertEquals(true, Dart.call("notifications", "openNotificationSettings", null));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        // The settings intent names this package so that the app's own notification page opens.
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /** The daily alarm is due within a day at the given time; returns it. */
    private ShadowAlarmManager.ScheduledAlarm dailyAlarm(int hour) {
        // Exactly one alarm must be scheduled, so scheduling again replaces rather than adds.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        long now = System.currentTimeMillis();
        // The trigger is the next occurrence of the hour: strictly after now and at most one day
        // ahead, so at 07:00 an hour of 6 lands on the next day's 06:00.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.triggerAtTime);
        // Hour and minute are read in the default time zone, so the alarm must fall on the full
        // local hour.
        assertEquals(hour, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, due.get(Calendar.MINUTE));
        return alarm;
    }

    @Test
    public void quoteAlarmPostsTheDailyQuoteWhoseTapGivesTheDate() throws Exception {
        assertEquals(true, Dart.call("notifications", "quoteSchedule", null));
        // The quote alarm is due at 06:00 each day.
        fire(dailyAlarm(6));
        // Cancelling after the alarm fired still removes the repeating alarm.
        Dart.call("notifications", "quoteCancel", null);
        assertEquals(0, alarms().getScheduledAlarms().size());
        Notification quote = notifications().getNotification(1147);
        assertEquals(NotifyManager.MotivationChannelID, quote.getChannelId());
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1, so the third month appears as 3 in the
        // year;month;day text.
        String date = today.get(Calendar.YEAR) + ";" + (today.get(Calendar.MONTH) + 1) + ";" + today.get(Calendar.DATE);
        assertEquals("quote:" + date, tap(quote));
        assertEquals(true, Dart.call("notifications", "clearData", null));
        // After clearData, getData answers an empty string, not null.
        assertEquals("", Dart.call("notifications", "getData", null));
    }

    @Test
    public void journalAlarmRemindsOnlyWithoutAnEntryToday() throws Exception {
        // The journalNotificationHour preference moves the daily journal alarm to 21:00.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("journalNotificationHour", 21).commit();
        assertEquals(true, Dart.call("notifications", "journalSchedule", null));
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm(21);
        // Running a statement also creates the database, and the delete leaves the journal with no
        // entry for today.
        database("DELETE FROM journal");
        fire(alarm);
        // The journal tap gives "journal:" with nothing after the colon.
        assertEquals("journal:", tap(notifications().getNotification(1148)));

        app.getSystemService(NotificationManager.class).cancelAll();
        // An entry stamped now counts as today, so the same alarm fires without posting anything.
        database("INSERT INTO journal (date) VALUES (?)", Instant.now().toEpochMilli());
        fire(alarm);
        assertEquals(0, notifications().size());
        Dart.call("notifications", "journalCancel", null);
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void sessionAlarmIsDueAfterTheDurationInItsUnit() throws Exception {
        String[] units = {"seconds", "minutes", "hours", "days"};
        // A duration of 1.5 in each unit: 1.5 seconds is expected as 1 second, so the duration
        // becomes whole seconds before scheduling; 1.5 minutes is 90 s, 1.5 hours 5400 s and 1.5
        // days 129600 s.
        long[] seconds = {1, 90, 90 * 60, 36 * 3600};
        for (int i = 0; i < units.length; i++) {
            // A fresh database each round leaves exactly one f1 row with the unit under test.
            app.deleteDatabase("unified.db");
            fast(true, 1.5, units[i], 0);
            // The lower bound is taken before the call and the upper bound after it, so the due
            // time must equal the call time plus the duration.
            long before = System.currentTimeMillis() + seconds[i] * 1000;
            assertEquals(true, Dart.call("notifications", "sessionSchedule", args("id", "f1")));
            long due = alarms().getNextScheduledAlarm().triggerAtTime;
            assertTrue(units[i], due >= before && due <= System.currentTimeMillis() + seconds[i] * 1000);
        }
        Dart.call("notifications", "sessionSchedule", args("id", "f1"));
        // After rescheduling, sessionCancel must leave no alarm at all, including any left from
        // the loop.
        Dart.call("notifications", "sessionCancel", args("id", "f1"));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void sessionAlarmPostsCompletedOnlyForAStartedFast() throws Exception {
        fast(true, 16, "hours", 0);
        Dart.call("notifications", "sessionSchedule", args("id", "f1"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        fire(alarm);
        // The completion is posted under the first id of the event batch.
        Notification done = notifications().getNotification(NotifyManager.EventNotificationBatchStart);
        assertEquals("Water fast completed", done.extras.getString(Notification.EXTRA_TITLE));
        // The duration prints as a double followed by the unit, so 16 hours reads "16.0 hours".
        assertEquals("16.0 hours", done.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotifyManager.SessionChannelID, done.getChannelId());

        app.getSystemService(NotificationManager.class).cancelAll();
        // With the sessionNotification preference off, the same alarm fires but posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sessionNotification", false).commit();
        fire(alarm);
        assertEquals(0, notifications().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sessionNotification", true).commit();
        app.deleteDatabase("unified.db");
        // A fast that is not started posts nothing even with the preference back on.
        fast(false, 16, "hours", 0);
        fire(alarm);
        assertEquals(0, notifications().size());
    }

    private ServiceController<NotificationService> startLive() throws Exception {
        // The fast started 90 minutes ago and lasts 16 hours, which the live notification shows as
        // "01:30 / 16:00".
        fast(true, 16, "hours", Instant.now().toEpochMilli() - 90 * 60 * 1000);
        assertEquals(true, Dart.call("notifications", "startLiveNotification", null));
        // startLiveNotification only requests the service; Robolectric does not run it, so the
        // test builds the service from the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service runs create and then onStartCommand with flags 0 and start id 1, as the
        // system would.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void liveNotificationShowsProgressUntilStopped() throws Exception {
        ServiceController<NotificationService> service = startLive();
        Notification live = notifications().getNotification(NotifyManager.liveProgressId);
        // The service runs in the foreground with the live notification as its foreground
        // notification.
        assertEquals(NotifyManager.liveProgressId, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Water fast in progress", live.extras.getString(Notification.EXTRA_TITLE));
        // Elapsed and total time are shown as hours and minutes.
        assertEquals("01:30 / 16:00", live.extras.getString(Notification.EXTRA_TEXT));

        assertEquals(true, Dart.call("notifications", "stopLiveNotification", null));
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Stopping removes the live notification at once.
        assertNull(notifications().getNotification(NotifyManager.liveProgressId));
        service.destroy();
        // A minute of looper time after destroy checks that no pending update posts the
        // notification again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNull(notifications().getNotification(NotifyManager.liveProgressId));
    }

    @Test
    public void hideActionStopsTheLiveNotificationAndTurnsItOff() throws Exception {
        ServiceController<NotificationService> service = startLive();
        // The first action on the live notification is the hide action.
        PendingIntent hide = notifications().getNotification(NotifyManager.liveProgressId).actions[0].actionIntent;
        hide.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The read defaults to true, so only an explicit write of false by the hide action passes.
        assertEquals(false, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("progressNotification", true));
    }

    /** Android 12 and later refuse setExact while exact alarms are not permitted. */
    @Implements(AlarmManager.class)
    public static class ExactAlarmsRefused extends ShadowAlarmManager {
        @Implementation
        protected void setExact(int type, long triggerAtTime, PendingIntent operation) {
            // Reads the flag set through setCanScheduleExactAlarms and throws as the platform does
            // when exact alarms are not permitted.
            if (!canScheduleExactAlarms()) throw new SecurityException("exact alarms not permitted");
            super.setExact(type, triggerAtTime, operation);
        }
    }

    @Test
    @Config(shadows = ExactAlarmsRefused.class)
    public void sessionAlarmIsSetWithoutExactAlarmPermission() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        fast(true, 16, "hours", 0);
        Dart.call("notifications", "sessionSchedule", args("id", "f1"));
        // Some alarm is still recorded, so sessionSchedule schedules without the exact call rather
        // than failing.
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void customSummaryOfYearsAndDaysCountsTheDaysPastTheLastFullYear() {
        ZonedDateTime from = ZonedDateTime.of(2022, 6, 15, 10, 0, 0, 0, ZoneId.systemDefault());
        Summary s = new FastHelper().getCustomSummary(from, from.withYear(2024).withMonth(3).withDayOfMonth(10), "custom:Y;D");
        assertEquals(1, s.years);
        // "custom:Y;D" asks for years and days only, so months stay 0: one full year is counted,
        // and the remaining 269 days include the 29 days of the leap February.
        assertEquals(0, s.months);
        assertEquals(269, s.days);
    }

    /** Android 12 and later refuse a PendingIntent that states no mutability. */
    @Implements(PendingIntent.class)
    public static class MutabilityRequired extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            // A broadcast PendingIntent is refused unless its flags hold either FLAG_IMMUTABLE or
            // FLAG_MUTABLE.
            if ((flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) throw new IllegalArgumentException("no mutability flag");
            return ShadowPendingIntent.getBroadcast(context, requestCode, intent, flags);
        }
    }

    @Test
    @Config(shadows = MutabilityRequired.class)
    public void legacyCancellationCancelsTheGoalAlarms() {
        // The legacy addictions.db holds a goals table whose NotificationID column gives the
        // request codes of old alarms.
        SQLiteDatabase db = app.openOrCreateDatabase("addictions.db", 0, null);
        db.execSQL("CREATE TABLE goals (NotificationID INTEGER)");
        db.execSQL("INSERT INTO goals VALUES (7)");
        db.close();
        // The goal alarm uses request code 7 from the goals row and a broadcast to
        // SessionNotificationPublisher; cancellation only removes it if it rebuilds a
        // PendingIntent that matches this one.
        PendingIntent goal = PendingIntent.getBroadcast(app, 7, new Intent(app, SessionNotificationPublisher.class), PendingIntent.FLAG_IMMUTABLE);
        app.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, 1000, goal);
        new LegacyNotificationHelper().cancelLegacyNotifications(app);
        // No alarm remains, so the legacy helper rebuilt a matching PendingIntent with a
        // mutability flag and cancelled it.
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
