package com.example.fpf_flutter;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import io.flutter.embedding.engine.dart.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric (README: the start command): launches MainActivity the way the
 * launcher does and prints its state and the channels the engine serves.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println(activity.getClass().getName() + ": "
                + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
        for (String channel : new DartSide(activity.getFlutterEngine()).channels()) {
            System.out.println("channel: " + channel);
        }
    }
}
