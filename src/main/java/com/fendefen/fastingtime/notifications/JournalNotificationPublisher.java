/*
 * Broadcast receiver that posts a journal reminder notification. It does nothing if the preference
 * is off or the database already has an entry for the current time. Tapping the notification opens
 * MainActivity with an extra carrying the journal request code.
 */
package com.fendefen.fastingtime.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendefen.fastingtime.MainActivity;
import com.fendefen.fastingtime.R;
import com.fendefen.fastingtime.dal.AppDatabase;
import com.fendefen.fastingtime.helpers.PendingIntentHelper;

import java.time.LocalDateTime;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class JournalNotificationPublisher extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so reminders are on until the key is explicitly set to false.
        boolean journalNotifications = preferences.getBoolean("journalNotifications", true);

        if (!journalNotifications) {
            return;
        }

        AppDatabase db = new AppDatabase(context);
        LocalDateTime now = LocalDateTime.now();
        // Checked against the device's local time at the moment of receipt.
        if (db.hasJournalEntryFor(now)) {
            return;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(context.getString(R.string.notificationJournalTitle));
        builder.setContentText(context.getString(R.string.notificationJournalSubtitle));
        builder.setSmallIcon(R.drawable.ic_system_tray);
        builder.setChannelId(NotifyManager.JournalChannelID);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_HIGH);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity at the top of the
        // stack instead of stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra(NotifyManager.NotificationRequestCode, NotifyManager.JournalRequestCode);
        // The request code and intent identify the PendingIntent. FLAG_UPDATE_CURRENT replaces the
        // extras of a matching existing one instead of creating another.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context,
                        NotifyManager.JournalRequestCode,
                        notificationIntent,
                        PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        // Fixed ID, so a new journal reminder replaces an unread one rather than stacking. The
        // motivation receiver uses 1147, so the two can coexist.
        int notificationID = 1148;

        // Any exception from posting is swallowed. No notification appears and the receiver
        // returns normally.
        try {
            notificationManager.notify(notificationID, notification);
        } catch (Exception e) {
        }
    }
}
