/*
 * Cancels alarms recorded in a goals database file, if one exists under one of three names.
 * cancelLegacyNotifications picks the first file found and opens it read-only. It cancels the
 * motivation alarm, collects the NotificationID of every row in the goals table, closes the
 * database, then cancels one goal alarm per collected ID. The private builders recreate
 * PendingIntents matching the scheduled ones so AlarmManager can cancel them. Any Exception is
 * swallowed, so the work may stop partway without notice.
 */
package com.fendefen.fastingtime.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendefen.fastingtime.notifications.MotivationNotificationPublisher;
import com.fendefen.fastingtime.notifications.SessionNotificationPublisher;

import java.io.File;
import java.util.ArrayList;

/**
 * A helper class to cancel all legacy alarm notifications stored in an old goals database
 */
public class LegacyNotificationHelper {
    /**
     * The notification ID doubles as the request code, so each goal gets its own PendingIntent: ID
     * 7 gives request code 7.
     */
    private PendingIntent getGoalPendingIntent(Context context, int notificationId) {
        Intent intent = new Intent(context, SessionNotificationPublisher.class);
        return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
    }

    private PendingIntent getMotivationPendingIntent(Context context) {
        Intent intent = new Intent(context, MotivationNotificationPublisher.class);
        return PendingIntent.getBroadcast(context, 14148, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Same target and request code 14148 as getMotivationPendingIntent, differing only in the
     * flag; both are built and cancelled so either variant is covered.
     */
    private PendingIntent getMotivationPendingUpdateIntent(Context context) {
        Intent intent = new Intent(context, MotivationNotificationPublisher.class);
        return PendingIntent.getBroadcast(context, 14148, intent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Yields -1 when the column is missing or unreadable, which the caller treats as nothing to
     * cancel.
     */
    private int getNotificationIDFromCursor(Cursor c) {
        int notificationId = -1;
        String columnName = "NotificationID";
        try {
            notificationId = c.getInt(c.getColumnIndexOrThrow(columnName));
        } catch (Exception ignored) {
        }
        return notificationId;
    }


    public void cancelLegacyNotifications(Context context) {
        try {
            String databaseFilePath = "";
            File addictionsDatabase = context.getDatabasePath("addictions.db");
            File oldDatabase = context.getDatabasePath("old.db");
            File migratedDatabase = context.getDatabasePath("migrated.db");
            // Checked in this order; only the first existing file is read, even if several exist.
            if (addictionsDatabase.exists()) {
                databaseFilePath = addictionsDatabase.getAbsolutePath();
            } else if (oldDatabase.exists()) {
                databaseFilePath = oldDatabase.getAbsolutePath();
            } else if (migratedDatabase.exists()) {
                databaseFilePath = migratedDatabase.getAbsolutePath();
            }
            // With no file found, the method returns before any alarm, including the motivation
            // one, is cancelled.
            if (databaseFilePath.equals("")) {
                return;
            }
            // If opening fails, the outer catch ends the method and no alarm is cancelled.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFilePath, null, SQLiteDatabase.OPEN_READONLY);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent motivationPendingIntent = this.getMotivationPendingIntent(context);

            // Motivation messages
            alarmManager.cancel(motivationPendingIntent);
            motivationPendingIntent.cancel();
            PendingIntent motivationPendingUpdateIntent = this.getMotivationPendingUpdateIntent(context);
            alarmManager.cancel(motivationPendingUpdateIntent);
            motivationPendingUpdateIntent.cancel();
            ArrayList<Integer> notificationIDs = new ArrayList<>();

            // Get and loop through PendingIntents associated with each saved goal in order to cancel all associated notification alarms
            String sql = "SELECT * FROM goals";
            // An empty goals table makes moveToFirst false, leaving the ID list empty.
            try (Cursor c = db.rawQuery(sql, null)) {
                if (c.moveToFirst()) {
                    int notificationId = getNotificationIDFromCursor(c);
                    notificationIDs.add(notificationId);

                    while(c.moveToNext()) {
                        notificationId = getNotificationIDFromCursor(c);
                        notificationIDs.add(notificationId);
                    }
                }
            } finally {
                // Runs whether or not the query throws, so the database is closed before any goal
                // alarm is cancelled.
                db.close();
            }

            for (int id : notificationIDs) {
                // Skips rows whose ID could not be read.
                if (id != -1) {
                    PendingIntent goalPendingIntent = getGoalPendingIntent(context, id);
                    alarmManager.cancel(goalPendingIntent);
                    goalPendingIntent.cancel();
                }
            }
        } catch (Exception ignored) { }
    }
}
