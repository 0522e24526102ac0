// Stand-in for the Flutter engine (not served anywhere this build reaches).
package io.flutter.plugin.common;

/**
 * Stand-in: carries channel handlers and native-to-Dart calls as objects; no byte codecs.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void invokeMethod(String channel, MethodCall call);
}
