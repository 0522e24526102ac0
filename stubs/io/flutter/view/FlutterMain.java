// Stand-in for the Flutter engine (not served anywhere this build reaches): the engine's loader.
package io.flutter.view;

import android.content.Context;

/**
 * Stand-in: the real call starts loading the Dart VM and the app's compiled Dart code. There is no
 * Dart VM here (the Dart side is played through {@link io.flutter.embedding.engine.dart.DartSide}),
 * so nothing is loaded.
 */
public class FlutterMain {
    public static void startInitialization(Context applicationContext) {
    }
}
