/*
 * Hosts the Flutter UI and bridges it to Android through named method channels, each a dispatcher
 * on call.method. Launch and new intents are parsed first into two static strings, payload for
 * widget launches and notificationData for notification taps, which Dart later reads and clears
 * over the native and notifications channels. configureFlutterEngine keeps the engine in a static
 * field, sets up the GDPR and store helpers and registers plugins. It then installs the channels
 * for sharing, widgets, notifications, preferences, legacy purchases, ads, GDPR and store.
 * Preference calls use the same default SharedPreferences file as BackgroundReceiver and
 * WidgetUpdateService.
 */
package com.fendefen.fastingtime;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.FileProvider;

import com.fendefen.fastingtime.helpers.AdmobBidding;
import com.fendefen.fastingtime.helpers.GDPRHelper;
import com.fendefen.fastingtime.helpers.StoreHelper;
import com.fendefen.fastingtime.notifications.NotificationService;
import com.fendefen.fastingtime.notifications.NotifyManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.security.MessageDigest;

import androidx.core.app.NotificationManagerCompat;

public class MainActivity extends FlutterActivity {
    /**
     * Static, so the engine configured by the latest instance stays reachable outside this
     * activity while the process lives.
     */
    public static FlutterEngine engine;
    /**
     * Widget launch data as "widget:<id>" or "widget_action:<action>"; set by loadPayload, read by
     * getPayload and reset to null by clearPayload on the native channel. Being static, it
     * outlives a recreated activity.
     */
    public static String payload;

    /**
     * Notification tap data as "journal:" or "quote:<dueDate>"; read by getData and reset to the
     * empty string, not null, by clearData on the notifications channel.
     */
    public static String notificationData;

    /**
     * Checks the extras in a fixed order and fills at most one of the two static strings: a
     * notification request code wins over a widget id, which wins over widget_action. Extras that
     * match none of these, or a request code other than the journal and motivation codes, leave
     * both strings as they were.
     */
    private void loadPayload(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(NotifyManager.NotificationRequestCode)) {
                int requestCode = extras.getInt(NotifyManager.NotificationRequestCode);
                if (requestCode == NotifyManager.JournalRequestCode) {
                    notificationData = "journal:";
                } else if (requestCode == NotifyManager.MotivationRequestCode) {
                    // If dueDate is missing, getString gives null and the string becomes
                    // "quote:null".
                    String date = extras.getString("dueDate");
                    notificationData = "quote:" + date;
                }
            } else if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                // Example: a launch from widget 42 gives payload "widget:42"; the
                // INVALID_APPWIDGET_ID fallback applies when the key is present but holds no int.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                payload = "widget:" + appWidgetId;
            } else if (extras.containsKey("widget_action")) {
                String widgetAction = extras.getString("widget_action");
                payload = "widget_action:" + widgetAction;
            }
        }
    }

    private GDPRHelper gdprHelper;
    private StoreHelper storeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, where FlutterActivity sets up the engine and calls
        // configureFlutterEngine, so the first getPayload or getData from Dart already sees the
        // launch intent.
        this.loadPayload(getIntent());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity overwrites the stored strings only when it
        // carries matching extras; Dart has to ask again to see the new value.
        this.loadPayload(intent);
    }

    /**
     * Returns false only if building or starting the share throws, for example when getUriForFile
     * rejects a path outside the provider's configured directories. When both arguments are null
     * nothing opens and it still returns true.
     */
    private boolean share(String text, String imagePath) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            if (text != null && text.length() > 0) {
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            }
            if (imagePath != null && imagePath.length() > 0) {
                File imageFile = new File(imagePath);
                Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.fendefen.fastingtime.ExternalFileProvider", imageFile);
                // Set after the text type, so a share with both text and image is typed image/png
                // and carries both EXTRA_TEXT and EXTRA_STREAM.
                intent.setType("image/png");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            }

            // A non-null empty string passes this check, so the chooser opens with an intent that
            // has no type or extras.
            if (text != null || imagePath != null) {
                Intent chooser = Intent.createChooser(intent, "Share");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(chooser);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Follows the same pattern as share for a single PDF: the file is exposed through the
     * ExternalFileProvider authority, false means an exception was thrown, and a null path opens
     * nothing but returns true.
     */
    private boolean sharePDF(String pdfPath) {
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            if (pdfPath != null && pdfPath.length() > 0) {
                File pdfFile = new File(pdfPath);
                Uri uri = FileProvider.getUriForFile(MainActivity.this, "com.fendefen.fastingtime.ExternalFileProvider", pdfFile);
                intent.setType("application/pdf");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            }

            if (pdfPath != null) {
                Intent chooser = Intent.createChooser(intent, "Share");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(chooser);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        MainActivity.engine = flutterEngine;
        this.gdprHelper = GDPRHelper.getInstance();
        this.storeHelper  = new StoreHelper();

        // Each channel below is a separate name on this engine's messenger, and its handler
        // replies only to the method names it tests.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/share").setMethodCallHandler(
                (call, result) -> {
                    // The two checks are separate ifs, but the method names differ, so a call gets
                    // at most one reply.
                    if (call.method.equals("share")) {
                        String text = call.argument("text");
                        String imagePath = call.argument("file_path");
                        result.success(this.share(text, imagePath));
                    }
                    // Add support to share PDFs
                    if (call.method.equals("sharePDF")) {
                        String pdfPath = call.argument("file_path");
                        result.success(this.sharePDF(pdfPath));
                    }
                }
        );

        // Create widget channel
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/widget").setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("update")) {
                        // Sends WidgetProvider the same update broadcast that
                        // WidgetUpdateService's loop sends, listing every widget id currently
                        // placed.
                        Intent intent = new Intent(this, WidgetProvider.class);
                        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        int ids[] = AppWidgetManager.getInstance(this.getApplication()).getAppWidgetIds(new ComponentName(this.getApplication(), WidgetProvider.class));
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                        this.sendBroadcast(intent);
                        result.success(true);
                    } else if (call.method.equals("closeWithSuccess")) {
                        // Reports RESULT_OK with the widget id as the configuration result, which
                        // the widget host needs to keep the new widget; closeWithCancellation
                        // finishes without a result, leaving the default RESULT_CANCELED.
                        int appWidgetId = call.argument("id");
                        Intent resultValue = new Intent();
                        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        setResult(RESULT_OK, resultValue);
                        finish();
                        result.success(true);
                    } else if (call.method.equals("closeWithCancellation")) {
                        finish();
                        result.success(true);
                    } else if (call.method.equals("service_restart")) {
                        // WidgetUpdateService reads widgetRefreshRate only in onCreate, so it is
                        // stopped first and a new rate takes effect when it next starts;
                        // WidgetProvider.CheckServiceState is then called with this activity.
                        this.stopService(new Intent(this, WidgetUpdateService.class));
                        WidgetProvider.CheckServiceState(this);
                        result.success(true);
                    } else if (call.method.equals("service_stop")) {
                        this.stopService(new Intent(this, WidgetUpdateService.class));
                        result.success(true);
                    }
                }
        );

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/native").setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("getPayload")) {
                        // Replies null when no widget launch has been recorded or after
                        // clearPayload.
                        result.success(payload);
                    } else if (call.method.equals("clearPayload")) {
                        payload = null;
                        result.success(true);
                    }
                }
        );

        // Create notification channel
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/notifications").setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("permissionStatus")) {
                        // Get status of notification permission
                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                        // Replies with the string "authorized" or "denied" based on the system's
                        // app-level notification switch.
                        result.success(notificationManager.areNotificationsEnabled() ? "authorized" : "denied");
                    } else if (call.method.equals("requiresAndroidRuntimePermission")) {
                        // Checks if platform requires an explicit runtime notification permission
                        // (Android 13+).
                        result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
                    } else if (call.method.equals("requestPermission")) {
                        // Below Android 13 there is no runtime notification permission, so nothing
                        // is requested. The reply is true as soon as the request is sent, not when
                        // the user answers; Dart can call permissionStatus afterward to learn the
                        // outcome.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            this.requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, NotifyManager.permissionRequestCode);
                        }
                        result.success(true);
                    } else if (call.method.equals("init")) {
                        // Each notification call makes a fresh NotifyManager bound to this
                        // activity; no manager is kept between calls.
                        NotifyManager nm = new NotifyManager(this);
                        nm.createChannels();
                        result.success(true);
                    } else if (call.method.equals("deleteChannels")) {
                        NotifyManager nm = new NotifyManager(this);
                        nm.deleteChannels();
                        result.success(true);
                    } else if (call.method.equals("journalCancel")) {
                        NotifyManager nm = new NotifyManager(this);
                        nm.cancelJournalNotification();
                        result.success(true);
                    } else if (call.method.equals("journalSchedule")) {
                        NotifyManager nm = new NotifyManager(this);
                        nm.scheduleJournalNotification();
                        result.success(true);
                    } else if (call.method.equals("quoteCancel")) {
                        NotifyManager nm = new NotifyManager(this);
                        nm.cancelMotivationNotification();
                        result.success(true);
                    } else if (call.method.equals("quoteSchedule")) {
                        NotifyManager nm = new NotifyManager(this);
                        nm.scheduleMotivationNotification();
                        result.success(true);
                    } else if (call.method.equals("getData")) {
                        result.success(notificationData);
                    } else if (call.method.equals("clearData")) {
                        notificationData = "";
                        result.success(true);
                    } else if (call.method.equals("startLiveNotification")) {
                        // The live notification service is started and stopped with the
                        // application context rather than the activity. BackgroundReceiver can
                        // also stop it and clear its setting.
                        NotificationService.startService(getApplicationContext());
                        result.success(true);
                    } else if (call.method.equals("stopLiveNotification")) {
                        NotificationService.StopService(getApplicationContext());
                        result.success(true);
                    } else if (call.method.equals("sessionCancel")) {
                        // The id argument is passed to NotifyManager unchanged.
                        String id = call.argument("id");
                        NotifyManager nm = new NotifyManager(this);
                        nm.cancelSessionNotification(id);
                        result.success(true);
                    } else if (call.method.equals("sessionSchedule")) {
                        String id = call.argument("id");
                        NotifyManager nm = new NotifyManager(this);
                        nm.scheduleSessionNotification(id);
                        result.success(true);
                    } else if (call.method.equals("hasNotificationChannels")) {
                        // Notification channels exist from Android 8.0 (API 26), the same check
                        // WidgetUpdateService makes before creating its channel.
                        result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
                    } else if (call.method.equals("openNotificationSettings")) {
                        NotifyManager nm = new NotifyManager(this);
                        nm.openNotificationSettings(this);
                        result.success(true);
                    } else if (call.method.equals("motivationChannelEnabled")) {
                        NotifyManager nm = new NotifyManager(this);
                        result.success(nm.isChannelEnabled(this, NotifyManager.MotivationChannelID));
                    } else if (call.method.equals("journalChannelEnabled")) {
                        NotifyManager nm = new NotifyManager(this);
                        result.success(nm.isChannelEnabled(this, NotifyManager.JournalChannelID));
                    } else if (call.method.equals("progressChannelEnabled")) {
                        NotifyManager nm = new NotifyManager(this);
                        result.success(nm.isChannelEnabled(this, NotifyManager.ProgressChannelID));
                    } else if (call.method.equals("sessionChannelEnabled")) {
                        NotifyManager nm = new NotifyManager(this);
                        result.success(nm.isChannelEnabled(this, NotifyManager.SessionChannelID));
                    }
                }
        );

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/nativePreferences").setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("getBool")) {
                        // Every preference call reads or writes the default SharedPreferences
                        // file, the one BackgroundReceiver and WidgetUpdateService use, so Dart
                        // can change widgetRefreshRate here. Reading a key stored under another
                        // type makes SharedPreferences throw ClassCastException.
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        String key = call.argument("key");
                        Boolean defaultValue = call.argument("default");
                        // The default from Dart is unboxed by getBoolean, so Dart must always
                        // supply one.
                        Boolean value = javaPrefs.getBoolean(key, defaultValue);
                        result.success(value);
                    } else if (call.method.equals("getString")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        String key = call.argument("key");
                        String defaultValue = call.argument("default");
                        String value = javaPrefs.getString(key, defaultValue);
                        result.success(value);
                    } else if (call.method.equals("getInt")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        String key = call.argument("key");
                        Integer defaultValue = call.argument("default");
                        Integer value = javaPrefs.getInt(key, defaultValue);
                        result.success(value);
                    } else if (call.method.equals("getLong")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        String key = call.argument("key");
                        // The codec sends a small whole number as an Integer.
                        Long defaultValue = call.<Number>argument("default").longValue();
                        Long value = javaPrefs.getLong(key, defaultValue);
                        result.success(value);
                    } else if (call.method.equals("getDouble")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        String key = call.argument("key");
                        Double defaultValue = call.argument("default");
                        // Doubles are stored as floats, so only float precision survives a round
                        // trip.
                        Float valueFloat = javaPrefs.getFloat(key, defaultValue.floatValue());
                        // Convert float to double ensuring we have the same result
                        Double value = Double.valueOf(valueFloat.toString());
                        result.success(value);
                    } else if (call.method.equals("setBool")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = javaPrefs.edit();
                        String key = call.argument("key");
                        Boolean value = call.argument("value");
                        editor.putBoolean(key, value);
                        // apply updates the in-memory values at once and writes to disk in the
                        // background, so a following get call already sees the new value.
                        editor.apply();
                        result.success(true);
                    } else if (call.method.equals("setInt")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = javaPrefs.edit();
                        String key = call.argument("key");
                        Integer value = call.argument("value");
                        editor.putInt(key, value);
                        editor.apply();
                        result.success(true);
                    } else if (call.method.equals("setString")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = javaPrefs.edit();
                        String key = call.argument("key");
                        String value = call.argument("value");
                        editor.putString(key, value);
                        editor.apply();
                        result.success(true);
                    } else if (call.method.equals("setLong")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = javaPrefs.edit();
                        String key = call.argument("key");
                        // Read as Number because the codec may deliver either an Integer or a
                        // Long, depending on the value's size.
                        Long value = call.<Number>argument("value").longValue();
                        editor.putLong(key, value);
                        editor.apply();
                        result.success(true);
                    } else if (call.method.equals("setDouble")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        SharedPreferences.Editor editor = javaPrefs.edit();
                        String key = call.argument("key");
                        Double value = call.argument("value");
                        // Narrowed to float to match getDouble; for example 0.1 is kept as 0.1f.
                        editor.putFloat(key, Float.valueOf(value.floatValue()));
                        editor.apply();
                        result.success(true);
                    }
                }
        );

        // Legacy channel with a single function "hasPurchased", which looks up
        // the SHA-256 hash of the given key within the shared preferences.

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/legacyPurchases").setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("hasPurchased")) {
                        SharedPreferences javaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                        String key = call.argument("key");
                        // An empty hash marks a failed digest, such as a null key throwing at
                        // getBytes, and makes the reply false without touching preferences.
                        String hash = "";
                        try {
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            digest.update(key.getBytes("UTF-8"));
                            // The raw digest bytes are decoded as UTF-8 text, and that text is the
                            // preference key looked up below.
                            hash = new String(digest.digest(), "UTF-8");
                        } catch (Exception ex) {
                            // ignore
                        }
                        if (hash.equals("")) {
                            result.success(false);
                        } else {
                            // A hash with no stored entry reads as false.
                            Boolean value = javaPrefs.getBoolean(hash, false);
                            result.success(value);
                        }
                    }
                }
        );

        // Ads channels
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/ads").setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("init")) {
                        // The ad calls pass straight through to AdmobBidding; showAd and isReady
                        // forward its return values, and init and loadAd reply true.
                        AdmobBidding.init(this, false, "");
                        result.success(true);
                    } else if (call.method.equals("showAd")) {
                        result.success(AdmobBidding.showAd(this));
                    } else if (call.method.equals("loadAd")) {
                        AdmobBidding.loadAd(this);
                        result.success(true);
                    } else if (call.method.equals("isReady")) {
                        result.success(AdmobBidding.isReady());
                    }
                }
        );

        // GDPr channel
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/gdpr").setMethodCallHandler(
                (call, result) -> {
                    // This handler does not reply itself; any reply comes from the helper, which
                    // receives the activity, the call and the result object.
                    gdprHelper.processChannelMessage(MainActivity.this, result, call);
                }
        );

        // Channel for store
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.fendefen.fastingtime/store").setMethodCallHandler(
                (call, result) -> {
                    storeHelper.processChannelMessage(MainActivity.this, result, call);
                }
        );
    }

}
