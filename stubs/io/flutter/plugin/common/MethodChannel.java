package io.flutter.plugin.common;

/**
 * Stand-in for the engine's MethodChannel: a named channel on a BinaryMessenger.
 */
public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setPlatformHandler(name, handler);
    }

    /** Calls the Dart side's handler of this channel, if it has one; no reply is awaited. */
    public void invokeMethod(String method, Object arguments) {
        messenger.sendToDart(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        default void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        default void notImplemented() {
        }
    }
}
