// Stand-in for the Flutter engine (not served anywhere this build reaches); no codec for the
// creation arguments, Dart hands them over as objects.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
