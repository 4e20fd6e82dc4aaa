/*
 * Creates and removes the app's notification channels and schedules the alarms that later fire the
 * motivation, journal and session-completion notifications. The daily motivation and journal
 * alarms read their time of day from default shared preferences and repeat inexactly; the session
 * alarm fires once, after the given fast's duration has passed. Each schedule method and its
 * cancel method build the same PendingIntent through a private getter, which is how AlarmManager
 * finds the alarm to cancel. From Android 8 on, notifications on these channel IDs need the
 * channels that createChannels registers.
 */
package com.fendefen.fastingtime.notifications;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.fendefen.fastingtime.AppResources;
import com.fendefen.fastingtime.dal.AppDatabase;
import com.fendefen.fastingtime.helpers.PendingIntentHelper;
import com.fendefen.fastingtime.models.Constants;
import com.fendefen.fastingtime.models.Fast;

import java.util.Calendar;

import androidx.core.app.NotificationManagerCompat;

public class NotifyManager {

    /**
     * Channel IDs registered by createChannels, removed by deleteChannels and used by notification
     * builders in the service and publishers.
     */
    public static String JournalChannelID = "16518";
    public static String MotivationChannelID = "76599";
    public static String SessionChannelID = "com.fendefen.fastingtime.session";
    public static String ProgressChannelID = "com.fendefen.fastingtime.progress";
    /**
     * Request codes for the alarm PendingIntents; the journal getter also uses
     * motivationNotificationID, but its Intent targets a different receiver, so the two
     * PendingIntents stay distinct.
     */
    private final int motivationNotificationID = 14148;
    private final int sessionNotificationID = 42352;
    /**
     * Used by SessionNotificationPublisher as its notification ID, so each completion notification
     * replaces the previous one.
     */
    public static int EventNotificationBatchStart = 257;

    private int eventNotificationBatchIndex;
    private Context context;

    public NotifyManager(Context context){
        this.context = context;
    }

    /**
     * Preference keys for the progress service and the session notifications; both are read with a
     * default of true when unset.
     */
    public static String NotificationServiceEnabled = "progressNotification";
    static String NotificationSessionEnabled = "sessionNotification";

    /**
     * From Android 8 registers four channels, the progress one at low importance and the rest at
     * high; any exception during registration is ignored, so a failure can leave only some
     * channels created. Below Android 8 it does nothing.
     */
    public void createChannels() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel motivationChannel = new NotificationChannel(MotivationChannelID, context.getString(AppResources.string.notificationQuoteChannelName), NotificationManager.IMPORTANCE_HIGH );
            motivationChannel.setDescription(context.getString(AppResources.string.notificationQuoteChannelDescription));

            NotificationChannel journalChannel = new NotificationChannel(JournalChannelID, context.getString(AppResources.string.notificationJournalChannelName), NotificationManager.IMPORTANCE_HIGH );
            journalChannel.setDescription(context.getString(AppResources.string.notificationJournalChannelDescription));

            NotificationChannel progressChannel = new NotificationChannel(ProgressChannelID, context.getString(AppResources.string.notificationProgressChannelName), NotificationManager.IMPORTANCE_LOW);
            progressChannel.setDescription(context.getString(AppResources.string.notificationProgressChannelDescription));

            NotificationChannel sessionChannel = new NotificationChannel(SessionChannelID, context.getString(AppResources.string.notificationSessionChannelName), NotificationManager.IMPORTANCE_HIGH );
            sessionChannel.setDescription(context.getString(AppResources.string.notificationSessionChannelDescription));

            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                manager.createNotificationChannel(motivationChannel);
                manager.createNotificationChannel(journalChannel);

                manager.createNotificationChannel(progressChannel);
                manager.createNotificationChannel(sessionChannel);
            }
            catch (Exception e){
            }
        }
    }

    public void deleteChannels(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                manager.deleteNotificationChannel(MotivationChannelID);
                manager.deleteNotificationChannel(JournalChannelID);

                manager.deleteNotificationChannel(ProgressChannelID);
                manager.deleteNotificationChannel(SessionChannelID);
            }
            catch (Exception e){
            }
        }
    }

    /**
     * On Android 8 and later a missing channel, or one set to no importance, counts as off;
     * earlier versions have no channels, so the app-wide notification switch decides.
     */
    public boolean isChannelEnabled(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            return notificationChannel != null && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings from Android 8, or the app details screen before that,
     * using the context passed in rather than the stored one.
     */
    public void openNotificationSettings(Context context){
        Intent myIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            myIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            myIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }else {
            myIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            myIntent.setData(Uri.parse("package:" + context.getPackageName()));
        }

        context.startActivity(myIntent);
    }

    public static int permissionRequestCode = 9000;
    public static String NotificationRequestCode = "998821";
    public static int MotivationRequestCode = 99884;
    public static int JournalRequestCode = 99885;
    public static int SessionRequestCode = 99886;
    /**
     * Serves both as the notification ID and as the content PendingIntent request code of the live
     * progress notification in NotificationService.
     */
    public static int liveProgressId = 76499;

    /**
     * Schedules a daily inexact alarm at the saved time, default 06:00, only when
     * quoteNotifications is on. If that time has already passed today the first alarm is tomorrow:
     * at 07:30 with the default, it is tomorrow at 06:00. Milliseconds keep whatever value they
     * had when the Calendar was read.
     */
    public void scheduleMotivationNotification() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("quoteNotifications", true);
        int hour = prefs.getInt("quoteNotificationHour", 6);
        int minute = prefs.getInt("quoteNotificationMinute", 0);

        if(enabled) {

            PendingIntent pendingIntent = getMotivationPendingIntent();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            if (calendar.before(now))
                calendar.add(Calendar.DATE, 1);


            // Scheduling errors are swallowed, so nothing signals that no alarm was set.
            try {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } catch (Exception e) {
            }

        }
    }

    /**
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, yet a cancel still finds the alarm
     * because AlarmManager matches Intents by target, action and data, ignoring extras.
     */
    private PendingIntent getMotivationPendingIntent() {
        Intent notificationIntent = new Intent(context, MotivationNotificationPublisher.class);
        return PendingIntent.getBroadcast(context, motivationNotificationID, notificationIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Removes the alarm, then cancels the PendingIntent itself so it can no longer be sent.
     */
    public void cancelMotivationNotification() {
        PendingIntent pendingIntent = getMotivationPendingIntent();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        catch (Exception e){}
    }

    /**
     * Same steps as the motivation schedule, but keyed on the journal preferences with a default
     * of 20:00.
     */
    public void scheduleJournalNotification() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean("journalNotifications", true);
        int hour = prefs.getInt("journalNotificationHour", 20);
        int minute = prefs.getInt("journalNotificationMinute", 0);

        if(enabled) {

            PendingIntent pendingIntent = getJournalPendingIntent();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            Calendar now = Calendar.getInstance();

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            if (calendar.before(now))
                calendar.add(Calendar.DATE, 1);

            try {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            } catch (Exception e) {
            }

        }
    }

    private PendingIntent getJournalPendingIntent() {
        Intent notificationIntent = new Intent(context, JournalNotificationPublisher.class);
        return PendingIntent.getBroadcast(context, motivationNotificationID, notificationIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public void cancelJournalNotification() {
        PendingIntent pendingIntent = getJournalPendingIntent();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        catch (Exception e){}
    }

    /**
     * Schedules a single alarm at now plus the fast's duration when session notifications are on;
     * the fast is loaded by id.
     */
    public void scheduleSessionNotification(String id) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean(NotificationSessionEnabled, true);

        if(enabled) {

            AppDatabase database = new AppDatabase(context);
            Fast activeFast = database.getFastByID(id);

            PendingIntent pendingIntent = getSessionPendingIntent(id);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar now = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();

            // Duration becomes a whole count in a smaller unit: seconds stay seconds, minutes
            // become seconds, hours become minutes and days become hours. For example, 16.5 hours
            // adds 990 minutes, and any fraction below the chosen unit is dropped by the floor.
            int toAdd = (int) Math.floor(activeFast.duration);
            int field = Calendar.SECOND;

            if (Constants.unitSeconds.equals(activeFast.unit)) {
                toAdd = (int) Math.floor(activeFast.duration);
            } else if (Constants.unitMinutes.equals(activeFast.unit)) {
                toAdd = (int) Math.floor(activeFast.duration * 60);
            } else if (Constants.unitHours.equals(activeFast.unit)) {
                toAdd = (int) Math.floor(activeFast.duration * 60);
                field = Calendar.MINUTE;
            } else {
                // An unrecognized unit also reaches this branch and adds the floored duration as
                // hours.
                field = Calendar.HOUR_OF_DAY;
                if (Constants.unitDays.equals(activeFast.unit)) {
                    toAdd = (int) Math.floor(activeFast.duration * 24);
                }
            }

            // The offset is counted from now, not from the fast's start date.
            calendar.add(field, toAdd);

            try {
                // If setExact throws, for instance without exact-alarm permission on newer
                // Android, an inexact session alarm is set instead.
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } catch (Exception e) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }

        }
    }

    /**
     * The request code is fixed and extras are ignored when PendingIntents are matched, so only
     * one session alarm exists at a time: scheduling another fast replaces it, and cancelling with
     * any id removes it.
     */
    private PendingIntent getSessionPendingIntent(String id) {
        Intent notificationIntent = new Intent(context, SessionNotificationPublisher.class);
        notificationIntent.putExtra("fastID", id);
        return PendingIntent.getBroadcast(context, sessionNotificationID, notificationIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
    }

    public void cancelSessionNotification(String id) {
        PendingIntent pendingIntent = getSessionPendingIntent(id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        catch (Exception e){}
    }
}
