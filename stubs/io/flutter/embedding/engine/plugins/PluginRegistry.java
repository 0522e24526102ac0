// Stand-in for the Flutter engine (not served anywhere this build reaches).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
