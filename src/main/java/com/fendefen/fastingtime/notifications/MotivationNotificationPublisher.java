/*
 * Broadcast receiver that posts a daily motivational quote notification unless the quote
 * preference is off. The quote is chosen from a fixed list by the day of the year. Tapping the
 * notification opens MainActivity with extras carrying the motivation request code and the current
 * date.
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
import com.fendefen.fastingtime.helpers.PendingIntentHelper;

import java.util.ArrayList;
import java.util.Calendar;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class MotivationNotificationPublisher extends BroadcastReceiver {
    /**
     * List order defines the daily rotation. It holds 63 quotes and skips quote2 and quote7.
     * Adding or removing an entry shifts which quote each day gets.
     */
    private ArrayList<Integer> getAllMessages() {
        ArrayList<Integer> messages = new ArrayList<>();

        messages.add(R.string.quote0);
        messages.add(R.string.quote1);
        messages.add(R.string.quote3);
        messages.add(R.string.quote4);
        messages.add(R.string.quote5);
        messages.add(R.string.quote6);
        messages.add(R.string.quote8);
        messages.add(R.string.quote9);
        messages.add(R.string.quote10);
        messages.add(R.string.quote11);
        messages.add(R.string.quote12);
        messages.add(R.string.quote13);
        messages.add(R.string.quote14);
        messages.add(R.string.quote15);
        messages.add(R.string.quote16);
        messages.add(R.string.quote17);
        messages.add(R.string.quote18);
        messages.add(R.string.quote19);
        messages.add(R.string.quote20);
        messages.add(R.string.quote21);
        messages.add(R.string.quote22);
        messages.add(R.string.quote23);
        messages.add(R.string.quote24);
        messages.add(R.string.quote25);
        messages.add(R.string.quote26);
        messages.add(R.string.quote27);
        messages.add(R.string.quote28);
        messages.add(R.string.quote29);
        messages.add(R.string.quote30);
        messages.add(R.string.quote31);
        messages.add(R.string.quote32);
        messages.add(R.string.quote33);
        messages.add(R.string.quote34);
        messages.add(R.string.quote35);
        messages.add(R.string.quote36);
        messages.add(R.string.quote37);
        messages.add(R.string.quote38);
        messages.add(R.string.quote39);
        messages.add(R.string.quote40);
        messages.add(R.string.quote41);
        messages.add(R.string.quote42);
        messages.add(R.string.quote43);
        messages.add(R.string.quote44);
        messages.add(R.string.quote45);
        messages.add(R.string.quote46);
        messages.add(R.string.quote47);
        messages.add(R.string.quote48);
        messages.add(R.string.quote49);
        messages.add(R.string.quote50);
        messages.add(R.string.quote51);
        messages.add(R.string.quote52);
        messages.add(R.string.quote53);
        messages.add(R.string.quote54);
        messages.add(R.string.quote55);
        messages.add(R.string.quote56);
        messages.add(R.string.quote57);
        messages.add(R.string.quote58);
        messages.add(R.string.quote59);
        messages.add(R.string.quote60);
        messages.add(R.string.quote61);
        messages.add(R.string.quote62);
        messages.add(R.string.quote63);
        messages.add(R.string.quote64);
        return messages;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key has never been saved.
        boolean quoteNotifications = preferences.getBoolean("quoteNotifications", true);

        if (!quoteNotifications) {
            return;
        }

        Calendar now = Calendar.getInstance();
        // DAY_OF_YEAR runs from 1 to 365 or 366 and restarts each January.
        int dayOfYear = now.get(Calendar.DAY_OF_YEAR);

        // Pick the quote by cycling through the list once per day of the year
        ArrayList<Integer> messages = getAllMessages();
        int nextMessage = 0;
        // The loop leaves nextMessage equal to dayOfYear modulo the list size. With 63 entries,
        // day 1 gives index 1, day 63 gives index 0, and day 100 gives 37. Index 0 is therefore
        // reached only on days 63, 126 and so on.
        for (int i = 0; i < dayOfYear; i++) {
            nextMessage += 1;
            if (nextMessage == messages.size())
                nextMessage = 0;
        }

        // The resource is resolved in the context's current locale.
        String quote = context.getString(messages.get(nextMessage));

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentTitle(context.getString(R.string.notificationQuoteTitle));
        builder.setContentText(quote);
        builder.setSmallIcon(R.drawable.ic_system_tray);
        builder.setChannelId(NotifyManager.MotivationChannelID);
        builder.setAutoCancel(true);
        // BigTextStyle lets long quotes expand past the single collapsed line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(quote));
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setPriority(Notification.PRIORITY_HIGH);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra(NotifyManager.NotificationRequestCode, NotifyManager.MotivationRequestCode);
        // Formatted as year;month;day without zero padding. Calendar.MONTH is zero-based, hence
        // the +1, so 5 March gives "…;3;5".
        notificationIntent.putExtra("dueDate", now.get(Calendar.YEAR) + ";" + (now.get(Calendar.MONTH) + 1) + ";" + now.get(Calendar.DATE));
        // Uses a different request code and extras from the journal notification's PendingIntent.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context,
                        NotifyManager.MotivationRequestCode,
                        notificationIntent,
                        PendingIntentHelper.getImmutable(PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setContentIntent(contentIntent);

        Notification notification = builder.build();

        // Fixed ID, so each new quote replaces the previous quote notification.
        int notificationID = 1147;

        // Posting failures are swallowed, and the receiver returns without showing anything.
        try {
            notificationManager.notify(notificationID, notification);
        } catch (Exception e) {
        }
    }
}
