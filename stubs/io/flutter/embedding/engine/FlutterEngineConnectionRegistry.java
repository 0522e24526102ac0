// Stand-in for the Flutter engine (not served anywhere this build reaches).
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's plugins: attaches each added plugin to the engine and, while there is one, to the
 * activity, and hands activity results on.
 */
public class FlutterEngineConnectionRegistry {
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding pluginBinding;
    private ActivityPluginBinding activityPluginBinding;

    FlutterEngineConnectionRegistry(Context applicationContext, FlutterEngine flutterEngine) {
        pluginBinding = new FlutterPlugin.FlutterPluginBinding(applicationContext, flutterEngine);
    }

    /**
     * Adding a plugin twice attaches it twice here; the real registry skips a plugin whose class
     * is already registered.
     */
    public void add(FlutterPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttachedToEngine(pluginBinding);
        if (activityPluginBinding != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
        }
    }

    public void attachToActivity(Activity activity) {
        // Replaces any earlier binding without detaching its plugins; the real registry detaches
        // the previous activity first.
        activityPluginBinding = new ActivityPluginBinding(activity);
        for (FlutterPlugin plugin : new ArrayList<>(plugins)) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(activityPluginBinding);
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : new ArrayList<>(plugins)) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activityPluginBinding = null;
    }

    public Activity getActivity() {
        return activityPluginBinding == null ? null : activityPluginBinding.getActivity();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return activityPluginBinding != null && activityPluginBinding.onActivityResult(requestCode, resultCode, data);
    }

    void removeAll() {
        if (activityPluginBinding != null) {
            detachFromActivity();
        }
        for (FlutterPlugin plugin : new ArrayList<>(plugins)) {
            plugin.onDetachedFromEngine(pluginBinding);
        }
        plugins.clear();
    }
}
