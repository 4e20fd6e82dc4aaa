package com.fendefen.fastingtime;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the Dart side in tests: sends a method call over the channels of the engine that
 * MainActivity configured, lets the main looper run, and reads the replies.
 */
final class Dart {
    static final String PREFIX = "com.fendefen.fastingtime/";

    static List<Object> replies(String channel, String method, Object arguments) {
        List<Object> replies = new ArrayList<>();
        MainActivity.engine.getDartExecutor().getBinaryMessenger().send(PREFIX + channel,
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        replies.add(result);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        throw new AssertionError(channel + "/" + method + ": " + errorMessage);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    /** The one reply of a call that must answer exactly once. */
    static Object call(String channel, String method, Object arguments) {
        List<Object> replies = replies(channel, method, arguments);
        if (replies.size() != 1) {
            throw new AssertionError(channel + "/" + method + " answered " + replies.size() + " times: " + replies);
        }
        return replies.get(0);
    }

    static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
