/*
 * Keeps an ongoing notification that shows how long the current fast has run against its target,
 * refreshed every 30 seconds while the service lives. onCreate sets up preferences, database and
 * helper, loads the first started fast through refreshFast, enters the foreground via
 * moveToForeground and builds the update runnable. onStartCommand posts that runnable and
 * onDestroy removes it. The runnable depends on the builder and notificationManager fields that
 * moveToForeground assigns, so moveToForeground must run before the first tick. The static
 * startService and StopService let other code start or stop the service from any Context.
 */
package com.fendefen.fastingtime.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fendefen.fastingtime.BackgroundReceiver;
import com.fendefen.fastingtime.MainActivity;
import com.fendefen.fastingtime.AppResources;
import com.fendefen.fastingtime.dal.AppDatabase;
import com.fendefen.fastingtime.helpers.FastHelper;
import com.fendefen.fastingtime.helpers.PendingIntentHelper;
import com.fendefen.fastingtime.models.Constants;
import com.fendefen.fastingtime.models.Fast;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.app.NotificationCompat;

public class NotificationService extends Service {

    /**
     * Created in moveToForeground with the hide action and tap target; each tick only changes
     * title and text on it and builds it again.
     */
    NotificationCompat.Builder builder;

    /**
     * Copy of the progress preference, read again by every refreshFast; when false the runnable
     * stops posting updates.
     */
    private boolean isEnabled;

    SharedPreferences prefs;
    AppDatabase database;
    FastHelper helper;
    /**
     * First started fast in database order, or null when none is started; reset at the start of
     * every refreshFast.
     */
    Fast activeFast;
    Handler handler;
    Runnable runnable;
    NotificationManager notificationManager;

    /**
     * Builds the base progress notification and makes the service foreground with it, passing the
     * special-use type on Android 14 and later; before Android 8 there is no startForeground call
     * and the notification is only posted.
     */
    private void moveToForeground() {

        String actionUri = "//fastingtime/hideprogress";
        String bgReceiverAction = "com.fendefen.fastingtime.BackgroundReceiver";

        // Tapping the hide action sends a broadcast to BackgroundReceiver with
        // HideNotificationService set to true; the action and data URI are fixed values.
        Intent backgroundIntent = new Intent(this, BackgroundReceiver.class);
        backgroundIntent.setAction(bgReceiverAction);
        backgroundIntent.setData(Uri.parse(actionUri));

        backgroundIntent.putExtra(BackgroundReceiver.HideNotificationService, true);

        PendingIntent hideIntent = PendingIntent.getBroadcast(this, 0, backgroundIntent, PendingIntentHelper.getImmutable(0));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification body opens MainActivity; FLAG_UPDATE_CURRENT refreshes any
        // existing PendingIntent with the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NotifyManager.liveProgressId, notificationIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));

        builder = new NotificationCompat.Builder(this, NotifyManager.ProgressChannelID)
                .addAction(AppResources.drawable.ic_system_tray, getString(AppResources.string.notificationHide), hideIntent)
                .setContentIntent(pendingIntent)
                .setSmallIcon(AppResources.drawable.ic_system_tray);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = builder.build();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(NotifyManager.liveProgressId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            } else {
                startForeground(NotifyManager.liveProgressId, notification);
            }

        } else {
            notificationManager.notify(NotifyManager.liveProgressId, notification);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // A Handler made here runs posted ticks on the thread that called onCreate.
        handler = new Handler();
        prefs = PreferenceManager.getDefaultSharedPreferences(NotificationService.this);
        database = new AppDatabase(this);
        helper = new FastHelper();

        // prefs and database are assigned above because refreshFast reads both.
        refreshFast();

        // Foreground is entered before the null check, so even the path that stops at once makes
        // the startForeground call that a start through startForegroundService expects.
        moveToForeground();

        // With no started fast there is nothing to show: the notification is cancelled, the
        // service stops and runnable is never assigned.
        if(activeFast==null){
            clearNotification();
            stopSelf();
            return;
        }

        runnable  = new Runnable(){

            @Override
            public void run() {

                // Each tick reads the database again, so ending a fast elsewhere removes the
                // notification and stops the service within one interval.
                refreshFast();

                if(activeFast==null) {
                    notificationManager.cancel(NotifyManager.liveProgressId);
                    stopSelf();
                    return;
                }

                // Elapsed time is split into whole hours and leftover minutes of its absolute
                // value; 5430 seconds gives 1.5083 hours, so hours is 1 and minutes is 30.5, which
                // prints as 01:30.
                long seconds = helper.getSecondsBetween(activeFast.date, ZonedDateTime.now());
                double totalFastingHours = Math.abs(seconds / 3600.00);
                double hours = Math.floor(totalFastingHours);
                double deltaMinutes = totalFastingHours - hours;
                double minutes = (deltaMinutes * 60.00 * 60.00)/60.00;

                double total = 0;

                String symbol = "";
                // No minus appears when both hours and minutes are zero, so -30 seconds reads
                // "00:00".
                if(seconds < 0 && (hours != 0 || (int)minutes != 0)) symbol = "-";
                String minutesText = "";
                // isTwoDigit decides the padding, so 5 minutes prints as 05 and 0 minutes as 00.
                if(!isTwoDigit((int)minutes)) minutesText += "0";
                minutesText += ""+Math.abs((int)minutes);

                String value = "";
                // Hours get a leading zero below 10, and the sign is kept apart from the absolute
                // digits, so -5430 seconds reads -01:30.
                value += ""+symbol+""+(hours < 10 ? "0" : "")+""+Math.abs((int)hours);
                String left = value+":"+minutesText;

                // The target duration is converted to hours by its unit; an unrecognized unit
                // leaves total at 0, which shows as 00:00.
                if(Constants.unitSeconds.equals(activeFast.unit)){
                    total = helper.secondsToHours(activeFast.duration);
                }else if(Constants.unitMinutes.equals(activeFast.unit)){
                    total = helper.minutesToHours(activeFast.duration);
                }else if(Constants.unitHours.equals(activeFast.unit)){
                    total = activeFast.duration;
                }else if(Constants.unitDays.equals(activeFast.unit)){
                    total = helper.daysToHours(activeFast.duration);
                }

                // Target hours and minutes are split the same way as elapsed time: 16.5 hours
                // gives 16:30 and 2.25 hours gives 02:15.
                double totalHours = Math.floor(total);
                double deltaTotalMinutes = total - totalHours;
                double totalMinutes = (deltaTotalMinutes * 60.00 * 60.00)/60.00;
                String totalMinutesPadding = "";
                if(totalMinutes < 10)
                    totalMinutesPadding += "0";
                totalMinutesPadding += ""+(int)totalMinutes;

                String totalHoursPadding = "";
                if(totalHours < 10)
                    totalHoursPadding += "0";
                totalHoursPadding += ""+(int)totalHours;

                String right = totalHoursPadding+":"+totalMinutesPadding;

                // The text reads elapsed over target, for example 01:30 / 16:00.
                String summary = left + " / " + right;

                // When disabled, nothing is shown and no next tick is posted, so updates end until
                // onStartCommand posts the runnable again.
                if(isEnabled) {
                    // The [name] placeholder in the title resource is replaced by the fast's name.
                    builder.setContentTitle(getString(AppResources.string.notificationOngoingTitle).replace("[name]", activeFast.name));
                    builder.setContentText(summary);

                    notificationManager.notify(NotifyManager.liveProgressId, builder.build());

                    // The runnable posts itself again, so one post keeps a 30-second loop running
                    // until the setting is off, no fast is started, or onDestroy removes it.
                    handler.postDelayed(this, 30 * 1000);
                }
            }
        };
    }

    /**
     * Counts the digits of the absolute value, so it is true only for 10 to 99 and -10 to -99.
     */
    public static boolean isTwoDigit(int num) {
        return Integer.toString(Math.abs(num)).trim().length() == 2;
    }

    /**
     * Picks the first fast with started set, skipping null entries, and reads the enabled flag
     * again, which defaults to true when never saved.
     */
    private void refreshFast(){
        activeFast = null;
        ArrayList<Fast> fasts = database.getAllFasts();

        if(fasts != null && fasts.size() > 0)
            for (Fast fast : fasts) {
                if (fast == null || !fast.started)
                    continue;
                activeFast = fast;
                break;
            }

        if(prefs != null) isEnabled = prefs.getBoolean(NotifyManager.NotificationServiceEnabled, true);
    }

    private void clearNotification(){
        notificationManager.cancel(NotifyManager.liveProgressId);
    }

    /**
     * Starts the service only when the progress preference, default true, is on; from Android 8
     * the start goes through startForegroundService. Any exception thrown while starting is
     * swallowed, so callers get no sign of failure.
     */
    public static void startService(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean(NotifyManager.NotificationServiceEnabled, true);


        if (enabled) {
            Intent intent = new Intent(context, NotificationService.class);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    androidx.core.content.ContextCompat.startForegroundService(context, intent);
                }
                else {
                    context.startService(intent);
                }
            }
            catch (Exception e){}
        }
    }

    /**
     * Cancels the notification first, so it disappears even before onDestroy runs.
     */
    public static void StopService(Context context){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotifyManager.liveProgressId);

        Intent intent = new Intent(context, NotificationService.class);
        context.stopService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Starts the update loop; the first tick runs as soon as the handler's thread is free.
        handler.post(runnable);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Removing pending ticks stops the loop that posts itself from touching the service after
        // it is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start and stop.
        return null;
    }
}
