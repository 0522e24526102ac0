// Stand-in for the Flutter engine (not served anywhere this build reaches).
package io.flutter.embedding.engine.plugins.shim;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives Registrar-style plugins a Registrar over an engine: each registrar is added to the
 * engine's plugins, so it sees the engine and the activity as FlutterPlugins do.
 */
public class ShimPluginRegistry implements PluginRegistry {
    private final FlutterEngine flutterEngine;

    public ShimPluginRegistry(FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        // pluginKey is ignored, so one key may be registered repeatedly; Flutter's
        // ShimPluginRegistry throws IllegalStateException for a key already in use.
        ShimRegistrar registrar = new ShimRegistrar();
        flutterEngine.getPlugins().add(registrar);
        return registrar;
    }

    private static class ShimRegistrar implements Registrar, FlutterPlugin, ActivityAware {
        private final List<ActivityResultListener> activityResultListeners = new ArrayList<>();
        private FlutterPluginBinding pluginBinding;
        private ActivityPluginBinding activityPluginBinding;

        @Override
        public Activity activity() {
            return activityPluginBinding == null ? null : activityPluginBinding.getActivity();
        }

        @Override
        public Context context() {
            return pluginBinding.getApplicationContext();
        }

        @Override
        public BinaryMessenger messenger() {
            return pluginBinding.getBinaryMessenger();
        }

        @Override
        public PlatformViewRegistry platformViewRegistry() {
            return pluginBinding.getPlatformViewRegistry();
        }

        @Override
        public Registrar addActivityResultListener(ActivityResultListener listener) {
            activityResultListeners.add(listener);
            if (activityPluginBinding != null) {
                activityPluginBinding.addActivityResultListener(listener);
            }
            return this;
        }

        @Override
        public void onAttachedToEngine(FlutterPluginBinding binding) {
            pluginBinding = binding;
        }

        @Override
        public void onDetachedFromEngine(FlutterPluginBinding binding) {
            pluginBinding = null;
        }

        @Override
        public void onAttachedToActivity(ActivityPluginBinding binding) {
            activityPluginBinding = binding;
            for (ActivityResultListener listener : activityResultListeners) {
                binding.addActivityResultListener(listener);
            }
        }

        @Override
        public void onDetachedFromActivityForConfigChanges() {
            onDetachedFromActivity();
        }

        @Override
        public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
            onAttachedToActivity(binding);
        }

        @Override
        public void onDetachedFromActivity() {
            activityPluginBinding = null;
        }
    }
}
