/*
 * Keeps home-screen widgets refreshed by repeatedly broadcasting ACTION_APPWIDGET_UPDATE to
 * WidgetProvider from a foreground service. onCreate reads the widgetRefreshRate setting once,
 * shows the foreground notification on Android 8.0 and later, and builds a runnable on a Handler.
 * onStartCommand posts that runnable, which reschedules itself while widgets exist and the rate is
 * positive, and otherwise stops the service. onDestroy removes pending runs, and the
 * notification's stop action goes to BackgroundReceiver, which stops this service and sets the
 * rate to 0.
 */
package com.fendefen.fastingtime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.fendefen.fastingtime.helpers.PendingIntentHelper;

import androidx.core.app.NotificationCompat;

public class WidgetUpdateService extends Service {
    SharedPreferences prefs;
    /**
     * Copied from preferences in onCreate only; a changed setting takes effect after the service
     * is stopped and created again.
     */
    int refreshRate;

    /**
     * Created on the thread running onCreate, the main thread for a service, so each update runs
     * there.
     */
    Handler handler;
    Runnable runnable;

    @Override
    public void onCreate() {
        super.onCreate();

        // Get refresh rate from settings
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Must be read before moveToForeground, which uses it to pick the notification text.
        refreshRate = prefs.getInt("widgetRefreshRate", 0);

        moveToForeground();

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Update widget
                Intent intent = new Intent(WidgetUpdateService.this, WidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                // The ids are fetched again on every run, so widgets added or removed between runs
                // are counted.
                int[] ids = AppWidgetManager.getInstance(WidgetUpdateService.this.getApplication()).getAppWidgetIds(new ComponentName(WidgetUpdateService.this.getApplication(), WidgetProvider.class));

                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                WidgetUpdateService.this.sendBroadcast(intent);

                // If still running and there are widgets move on.
                int autoUpdateRate = refreshRate;
                boolean enableAutoUpdate = autoUpdateRate > 0;

                // The loop ends when no widget is placed or the rate is 0 or less, and the service
                // then stops itself after this one update.
                if (ids != null && ids.length > 0 && enableAutoUpdate) {

                    // Example: rate 2 gives 1000*60*5 = 300000 ms, while rate 4, or any positive
                    // value other than 1 to 3, keeps the 1000 ms default.
                    int miliseconds = 1000;

                    // Default: every second.
                    if (autoUpdateRate == 1) {
                        miliseconds = 1000 * 60 * 15; //every 15 min
                    } else if (autoUpdateRate == 2) {
                        miliseconds = 1000 * 60 * 5; //every 5 min
                    } else if (autoUpdateRate == 3){
                        miliseconds = 1000 * 60; //every min
                    }

                    handler.postDelayed(this, miliseconds);
                } else {
                    WidgetUpdateService.this.stopSelf();
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        // Removes the queued run and any other messages so no update fires after destruction; the
        // fields are nulled afterward.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
            runnable = null;
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Schedule repeated updates. A repeated start drops the pending run first, so only one
        // loop runs.
        handler.removeCallbacks(runnable);
        // post runs the first update as soon as the main thread is free, without a delay.
        handler.post(runnable);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    private void moveToForeground() {
        // Foreground support
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Stop service
            Intent intentStop = new Intent(this, BackgroundReceiver.class);
            intentStop.setAction("com.fendefen.fastingtime.BackgroundReceiver");
            intentStop.putExtra(BackgroundReceiver.StopWidget, true);
            // Tapping the stop action sends this broadcast, and BackgroundReceiver stops the
            // service and sets widgetRefreshRate to 0. The receiver ignores the action string and
            // checks only the extra.
            PendingIntent piStop = PendingIntent.getBroadcast(this, 0, intentStop, PendingIntentHelper.getImmutable(0));

            // Notification texts
            String notificationTitle = getString(R.string.widgetServiceNotificationTitle);
            String prefTitle = getString(R.string.widgetRefreshRate0);
            // Picks the label for rates 1 to 4; any other value keeps the rate-0 label, which then
            // replaces [value] in the description.
            if (refreshRate == 1) {
                prefTitle = getString(R.string.widgetRefreshRate1);
            } else if (refreshRate == 2) {
                prefTitle = getString(R.string.widgetRefreshRate2);
            } else if (refreshRate == 3) {
                prefTitle = getString(R.string.widgetRefreshRate3);
            } else if (refreshRate == 4) {
                prefTitle = getString(R.string.widgetRefreshRate4);
            }
            String notificationText = getString(R.string.widgetServiceNotificationDescription).replace("[value]", prefTitle);
            String stopTitle = getString(R.string.widgetServiceNotificationStop);

            // Pending intent used when the user touches the notification (not the action)
            Intent viewIntent = new Intent(this, MainActivity.class);
            int immutableFlags = PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent piViewIntent = PendingIntent.getActivity(this, 0, viewIntent, immutableFlags);

            // Build notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "76498");
            Notification notification = builder
                    .setSmallIcon(R.drawable.ic_system_tray)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .addAction(R.drawable.baseline_stop_24, stopTitle, piStop)
                    .setContentIntent(piViewIntent)
                    .build();

            // Low importance, so the persistent notification makes no sound.
            NotificationChannel channel = new NotificationChannel("76498", getString(R.string.widgetServiceNotificationTitle), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(getString(R.string.widgetServiceNotificationTitle));
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);

            // An exception from startForeground is caught, so onCreate still goes on to build the
            // update loop.
            try {
                // Android 14 and later need an explicit foreground service type, here special use.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    startForeground(76498, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                } else {
                    startForeground(76498, notification);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
