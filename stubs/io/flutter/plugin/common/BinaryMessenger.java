package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's BinaryMessenger (an interface in the real embedding). Messages are not
 * encoded: a call reaches the handler set for its channel as a MethodCall, and the reply reaches the
 * caller's Result. send plays the Dart side calling the platform; setDartHandler plays the Dart
 * side's own handler for calls the platform makes with MethodChannel.invokeMethod.
 */
public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    void setPlatformHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * The Dart side calls a platform channel. As in the engine, a handler that throws answers with an
     * error, and a channel without a handler answers notImplemented.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.toString(), null);
        }
    }

    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    void sendToDart(String channel, MethodCall call) {
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMethodCall(call, new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                }
            });
        }
    }
}
