/*
 * A command-line entry point that runs itself as a JUnit test, so RobolectricTestRunner supplies
 * the Android environment that a plain main lacks. main passes its two arguments through system
 * properties, which the test reads to build the launch intent and the list of channel calls. Calls
 * are sent one at a time through the engine's binary messenger, and the main looper is idled after
 * each call. The process exits 0 only when the test passed, after printing the trace of each
 * failure.
 */
package com.fendefen.fastingtime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The start (README): Robolectric plays Android and launches MainActivity with the launcher intent
 * plus the given extras, through create, start and resume; then, playing the Dart side, it sends
 * each given method call over the engine's channels and prints each reply, and each call that the
 * app makes back to the Dart side.
 * Arguments: extras as "key=value,key=value" (whole numbers are ints), and calls as
 * "channel method {json arguments}; channel method ...".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // JUnitCore cannot pass arguments to a test, so they travel as system properties; a
        // missing argument becomes an empty string, which yields no extras or no calls.
        System.setProperty("start.launch", args.length > 0 ? args[0] : "");
        System.setProperty("start.calls", args.length > 1 ? args[1] : "");
        org.junit.runner.Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 on success and 1 otherwise, so scripts can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        // An empty property splits into one empty piece, which has no "=" and is skipped.
        for (String extra : System.getProperty("start.launch").split(",")) {
            // The limit of 2 keeps any further "=" inside the value.
            String[] kv = extra.trim().split("=", 2);
            if (kv.length == 2) {
                // Optional minus and digits become an int, so appWidgetId=12 gives int 12; a
                // number beyond int range makes parseInt throw and fails the run.
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        // Unlike setup(), this runs create, start and resume only.
        Robolectric.buildActivity(MainActivity.class, intent).create().start().resume();
        System.out.println("launched MainActivity " + intent.getExtras());

        // The engine is read from MainActivity's static field, filled once the activity has been
        // created.
        BinaryMessenger messenger = MainActivity.engine.getDartExecutor().getBinaryMessenger();
        for (String line : System.getProperty("start.calls").split(";")) {
            // The limit of 3 keeps JSON arguments that contain spaces in one piece.
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2) {
                continue;
            }
            // A bare channel name gets Dart.PREFIX; a name that contains "/" is used unchanged.
            String channel = parts[0].contains("/") ? parts[0] : Dart.PREFIX + parts[0];
            Object arguments = parts.length > 2 ? plain(new JSONObject(parts[2])) : null;
            // The handler is set on each call's channel before sending, so calls the app makes
            // back to Dart on that channel are printed.
            messenger.setDartHandler(channel, (call, result) ->
                    System.out.println("  Dart side received " + call.method + " " + json(call.arguments)));
            messenger.send(channel, new MethodCall(parts[1], arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println(parts[0] + " " + parts[1] + " -> " + json(result));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    System.out.println(parts[0] + " " + parts[1] + " -> error " + errorMessage);
                }

                @Override
                public void notImplemented() {
                    System.out.println(parts[0] + " " + parts[1] + " -> not implemented");
                }
            });
            // Idling runs work posted by the handler, so the reply prints before the next call is
            // sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** JSON as the Flutter codec hands it over: maps, lists, strings, numbers, booleans, null. */
    private static Object plain(Object value) throws Exception {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(plain(((JSONArray) value).get(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes null; other values pass through as parsed, such as strings,
        // booleans and numbers.
        return value == JSONObject.NULL ? null : value;
    }

    private static String json(Object value) {
        // Wrapping the value in a one-element array lets JSONArray write any value, even a bare
        // string or null; stripping the brackets leaves the value's own JSON, so "ok" prints with
        // quotes.
        String array = new JSONArray(Collections.singletonList(JSONObject.wrap(value))).toString();
        return array.substring(1, array.length() - 1);
    }
}
