// Stand-in for the Flutter engine (not served anywhere this build reaches).
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
