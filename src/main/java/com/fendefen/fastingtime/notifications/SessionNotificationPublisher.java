/*
 * Receives the session alarm set by NotifyManager and posts a completion notification for the fast
 * whose id arrives in the fastID extra. When the alarm fires, it reads the session preference and
 * the fast from the database again, so turning the setting off beforehand means nothing is shown.
 * A fast that is no longer started is also skipped. The notification names the fast and its
 * duration, and tapping it opens MainActivity with the fast's name and id.
 */
package com.fendefen.fastingtime.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fendefen.fastingtime.MainActivity;
import com.fendefen.fastingtime.AppResources;
import com.fendefen.fastingtime.dal.AppDatabase;
import com.fendefen.fastingtime.helpers.PendingIntentHelper;
import com.fendefen.fastingtime.models.Constants;
import com.fendefen.fastingtime.models.Fast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class SessionNotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enabled = prefs.getBoolean(NotifyManager.NotificationSessionEnabled, true);

        if(enabled) {

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            Bundle bundle = intent.getExtras();
            String id = bundle.getString("fastID");

            // A missing or empty fastID ends handling without a notification.
            if (id != null && id.length() > 0) {
                AppDatabase database = new AppDatabase(context);
                Fast activeFast = database.getFastByID(id);

                // Only a fast that is still started gets a notification, so a fast ended before
                // the alarm fires produces none.
                if (activeFast.started) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentTitle(context.getString(AppResources.string.notificationCompletedTitle).replace("[name]", activeFast.name));
                    builder.setAutoCancel(true);

                    // The text is the raw duration value followed by the localized unit name; an
                    // unrecognized unit leaves the notification without text.
                    if (Constants.unitSeconds.equals(activeFast.unit)) {
                        builder.setContentText(activeFast.duration + " " + context.getString(AppResources.string.unitSeconds));
                    } else if (Constants.unitMinutes.equals(activeFast.unit)) {
                        builder.setContentText(activeFast.duration + " " + context.getString(AppResources.string.unitMinutes));
                    } else if (Constants.unitHours.equals(activeFast.unit)) {
                        builder.setContentText(activeFast.duration + " " + context.getString(AppResources.string.unitHours));
                    } else if (Constants.unitDays.equals(activeFast.unit)) {
                        builder.setContentText(activeFast.duration + " " + context.getString(AppResources.string.unitDays));
                    }

                    builder.setSmallIcon(AppResources.drawable.ic_system_tray);
                    // The channel ID applies on Android 8 and later, while priority and defaults
                    // govern older versions, which have no channels.
                    builder.setChannelId(NotifyManager.SessionChannelID);
                    builder.setDefaults(Notification.DEFAULT_ALL);
                    builder.setPriority(Notification.PRIORITY_HIGH);

                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.putExtra("name", activeFast.name);
                    notificationIntent.putExtra("fastID", activeFast.id);
                    // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity and clears the
                    // activities above it instead of stacking a new one.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // With a fixed request code and FLAG_UPDATE_CURRENT, a later notification's
                    // extras overwrite those of the earlier PendingIntent.
                    builder.setContentIntent(PendingIntent.getActivity(context, NotifyManager.SessionRequestCode, notificationIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT)));

                    // The notification ID is fixed, so a new completion replaces any earlier one
                    // still shown.
                    notificationManager.notify(NotifyManager.EventNotificationBatchStart, builder.build());
                }
            }
        }
    }
}
