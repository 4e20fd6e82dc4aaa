/*
 * Handles broadcasts that shut down one of the app's background services and records that choice
 * in the default shared preferences so it persists. onReceive reads boolean extras and picks one
 * stop routine. Each routine stops its service and then writes the setting that the service or the
 * app reads later.
 */
package com.fendefen.fastingtime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.fendefen.fastingtime.notifications.NotificationService;
import com.fendefen.fastingtime.notifications.NotifyManager;

public class BackgroundReceiver extends BroadcastReceiver {
    /**
     * Extra keys holding a boolean flag; the receiver acts only when the matching extra is true.
     */
    public static String HideNotificationService = "HideNotificationService";
    public static String StopWidget = "StopWidgetService";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // StopWidget is tested first, so an intent with both flags true stops only the widget
            // service.
            if (extras.getBoolean(StopWidget)) {
                stopWidgetService(context);
            } else if (extras.getBoolean(HideNotificationService)) {
                stopLiveService(context);
            }
        }
    }

    private void stopLiveService(Context context) {
        context.stopService(new Intent(context, NotificationService.class));
        // Also update settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NotifyManager.NotificationServiceEnabled, false);
        editor.apply();
    }

    private void stopWidgetService(Context context) {
        context.stopService(new Intent(context, WidgetUpdateService.class));
        // Also update settings
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // WidgetUpdateService reads this key only when it is created, so with 0 a later start
        // sends one update and then stops itself.
        editor.putInt("widgetRefreshRate", 0);
        editor.apply();
    }

}
