/*
 * Turns an alarm-style broadcast into a single "goal reached" notification when goal notifications
 * are enabled in the default shared preferences. The broadcast carries a "goalID" extra, which is
 * looked up in DataStore as a FastPeriod together with its owning Addiction. DurationConverter
 * then decides whether that period has a goal whose progress has reached 100 percent. Only then is
 * the notification built, and tapping it opens MainActivity with extras naming the addiction.
 */
package com.fendefen.fastingtime.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fendefen.fastingtime.MainActivity;
import com.fendefen.fastingtime.R;
import com.fendefen.fastingtime.database.DataStore;
import com.fendefen.fastingtime.helpers.PendingIntentHelper;
import com.fendefen.fastingtime.model.Addiction;
import com.fendefen.fastingtime.model.FastPeriod;
import com.fendefen.fastingtime.model.FastingUnit;
import com.fendefen.fastingtime.model.RequestCodes;
import com.fendefen.fastingtime.util.DurationConverter;

public class GoalNotificationPublisher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to true, so notifications are on until the user turns them off.
        Boolean goalNotificationsEnabled = sharedPreferences.getBoolean("pref_enableGoalNotifications", true);

        if (goalNotificationsEnabled) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            String goalID = intent.getExtras().getString("goalID");

            // An absent or empty id ends the receiver silently, and so does an id that DataStore
            // cannot resolve.
            if (goalID != null && goalID.length() > 0) {
                DataStore dataStore = new DataStore(context);
                FastPeriod fastPeriod = dataStore.getFastPeriod(goalID);
                if (fastPeriod != null) {
                    Addiction addiction = dataStore.getAddiction(fastPeriod.addictionId);
                    DurationConverter durationConverter = new DurationConverter();

                    // Progress compares the period's target with the seconds fasted for the
                    // addiction, and percent may go past 100, which the check below still accepts.
                    int percent = durationConverter.getProgressPercent(fastPeriod, durationConverter.getFastedSeconds(addiction));
                    boolean hasGoal = durationConverter.hasGoal(addiction, fastPeriod);

                    if (addiction != null) {
                        // Both conditions are needed, because a period without a goal must never
                        // announce one, whatever its percent.
                        if (hasGoal && percent >= 100) {

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

                            String title = context.getString(R.string.goal_notification_title);
                            // The localized title holds a literal "[name]" placeholder, which is
                            // replaced by the addiction's name.
                            title = title.replace("[name]", addiction.name);

                            builder.setContentTitle(title);
                            builder.setAutoCancel(true);
                            // A channel id is required for notifications to show on Android O and
                            // later.
                            builder.setChannelId(NotifyManager.SessionChannelID);

                            // The body text states the goal length in the addiction's own unit,
                            // and a unit that is neither Hours nor Days leaves the body empty.
                            if (addiction.fastingUnit.equals(FastingUnit.Hours)) {
                                double hour = durationConverter.toHours(fastPeriod.durationSeconds);
                                builder.setContentText(hour + " " + context.getString(R.string.Hours));
                            } else if (addiction.fastingUnit.equals(FastingUnit.Days)) {
                                double hours = durationConverter.toHours(fastPeriod.durationSeconds);
                                // Days are derived from hours, so a conversion of 48.0 hours shows
                                // as "2.0" followed by the localized Days string.
                                builder.setContentText((hours / 24d) + " " + context.getString(R.string.Days));
                            }

                            builder.setSmallIcon(R.drawable.ic_app_menu);
                            builder.setColor(NotificationColors.ACCENT);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                builder.setDefaults(Notification.DEFAULT_ALL);
                                builder.setPriority(Notification.PRIORITY_HIGH);
                            }

                            Intent notificationIntent = new Intent(context, MainActivity.class);
                            notificationIntent.putExtra(RequestCodes.ACTION_KEY, RequestCodes.ACTION_GOAL_REACHED);
                            notificationIntent.putExtra(RequestCodes.ADDICTION_NAME_KEY, addiction.name);
                            notificationIntent.putExtra("adcID", addiction.id);

                            // These flags bring an already running MainActivity back to the top
                            // and deliver the new intent to it, instead of stacking a second copy.
                            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The fixed request code together with FLAG_UPDATE_CURRENT means each
                            // new goal notification replaces the extras of the previous pending
                            // intent.
                            builder.setContentIntent(PendingIntent.getActivity(context, RequestCodes.GOAL_NOTIFICATION_CODE, notificationIntent, PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT)));

                            // The fixed notification id means a newer goal notification replaces
                            // one that is still showing.
                            notificationManager.notify(257, builder.build());
                        }
                    }
                }
            }
        }
    }
}
