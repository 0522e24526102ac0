// Stand-in for the Flutter engine (not served anywhere this build reaches).
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public void registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        factories.put(viewTypeId, factory);
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
