// Stand-in for the Flutter engine (not served anywhere this build reaches): plays the app's Dart
// side, for runs and tests. It calls methods on channels, listens to event channels, sees what
// native code invoked, and creates platform views as the Dart framework would.
package io.flutter.embedding.engine.dart;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DartSide {
    private final FlutterEngine engine;
    private final Map<Integer, PlatformView> platformViews = new HashMap<>();

    public DartSide(FlutterEngine engine) {
        this.engine = engine;
    }

    /** Every channel that native code serves: method channels and event channels. */
    public List<String> channels() {
        TreeSet<String> names = new TreeSet<>(engine.getDartExecutor().methodCallHandlers.keySet());
        names.addAll(engine.getDartExecutor().streamHandlers.keySet());
        return new ArrayList<>(names);
    }

    /** Calls a method on a channel as Dart's invokeMethod does; the reply may come later. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = engine.getDartExecutor().methodCallHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no handler on channel " + channel);
        }
        handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** Starts listening to an event channel, as Dart's receiveBroadcastStream().listen does. */
    public Events listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = engine.getDartExecutor().streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("no stream handler on channel " + channel);
        }
        Events events = new Events();
        handler.onListen(arguments, events);
        return events;
    }

    /** Cancels the subscription to an event channel. */
    public void cancel(String channel, Object arguments) {
        EventChannel.StreamHandler handler = engine.getDartExecutor().streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    /** What native code invoked on a channel so far, in order. */
    public List<MethodCall> invoked(String channel) {
        List<MethodCall> calls = engine.getDartExecutor().invokedByNative.get(channel);
        return calls == null ? Collections.<MethodCall>emptyList() : new ArrayList<>(calls);
    }

    /**
     * Creates a platform view of a registered type, as an AndroidView widget does, and shows it
     * over the activity's content.
     */
    public View createPlatformView(String viewType, int id, Object creationParams) {
        PlatformViewFactory factory = engine.getPlatformViewRegistry().getFactory(viewType);
        if (factory == null) {
            throw new IllegalStateException("no platform view factory for " + viewType);
        }
        Activity activity = engine.getActivityControlSurface().getActivity();
        PlatformView platformView = factory.create(activity, id, creationParams);
        platformViews.put(id, platformView);
        View view = platformView.getView();
        if (activity != null && view.getParent() == null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /** Disposes a platform view, as when its widget leaves the tree. */
    public void disposePlatformView(int id) {
        PlatformView platformView = platformViews.remove(id);
        if (platformView != null) {
            View view = platformView.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            platformView.dispose();
        }
    }

    /** The answer to one method call. */
    public static class Reply implements MethodChannel.Result {
        private final CountDownLatch answered = new CountDownLatch(1);
        private volatile Object value;
        private volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            if (answered.getCount() == 0) {
                throw new IllegalStateException("Reply already submitted");
            }
            value = result;
            answered.countDown();
        }

        @Override
        public void notImplemented() {
            if (answered.getCount() == 0) {
                throw new IllegalStateException("Reply already submitted");
            }
            notImplemented = true;
            answered.countDown();
        }

        public boolean isAnswered() {
            return answered.getCount() == 0;
        }

        public boolean isNotImplemented() {
            return notImplemented;
        }

        public Object value() {
            return value;
        }

        /** Waits for a late answer; true when it came in time. */
        public boolean await(long millis) throws InterruptedException {
            return answered.await(millis, TimeUnit.MILLISECONDS);
        }
    }

    /** The events one listener received. */
    public static class Events implements EventChannel.EventSink {
        private final List<Object> received = new CopyOnWriteArrayList<>();

        @Override
        public void success(Object event) {
            received.add(event);
        }

        public List<Object> list() {
            return new ArrayList<>(received);
        }

        public Object last() {
            return received.isEmpty() ? null : received.get(received.size() - 1);
        }
    }
}
