// Stand-in for the Flutter engine (not served anywhere this build reaches): no Dart VM and no
// renderer; it holds the channels, the plugins and the platform views.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final FlutterEngineConnectionRegistry pluginRegistry;

    public FlutterEngine(Context context) {
        pluginRegistry = new FlutterEngineConnectionRegistry(context.getApplicationContext(), this);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public FlutterEngineConnectionRegistry getPlugins() {
        return pluginRegistry;
    }

    public FlutterEngineConnectionRegistry getActivityControlSurface() {
        return pluginRegistry;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    /** Detaches every plugin from the engine. */
    public void destroy() {
        pluginRegistry.removeAll();
    }
}
