// Stand-in for the Flutter engine (not served anywhere this build reaches): the messenger between
// native code and the Dart side, which DartSide plays.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DartExecutor implements BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodCallHandlers = new ConcurrentHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    /** What native code invoked on each channel, in order. */
    final Map<String, List<MethodCall>> invokedByNative = new ConcurrentHashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodCallHandlers.remove(channel);
        } else {
            methodCallHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call) {
        invokedByNative.computeIfAbsent(channel, k -> new CopyOnWriteArrayList<>()).add(call);
    }
}
