/*
 * Checks which broadcast backend the scanner helper sends each setting to. Before each test the
 * cached ScannerUtility instance is cleared by reflection, so getScannerInerface picks its backend
 * again for the current SDK level. Two receivers record the intents sent to the old and the new
 * service actions, and methods reduces each list to its method extras for comparison.
 */
package com.obmeren.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerUtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> oldService = new ArrayList<>();
    private final List<Intent> newService = new ArrayList<>();

    @Before
    public void listenAsTheScanService() {
        // Without clearing this static, the instance made in one test would be reused in the next,
        // whatever SDK_INT is then.
        ReflectionHelpers.setStaticField(ScannerUtility.class, "scannerInerface", null);
        listen(ScannerOldActionUtility.ACTION, oldService);
        listen(ScannerNewActionUtility.ACTION, newService);
    }

    private void listen(String action, List<Intent> received) {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
    }

    private static List<String> methods(List<Intent> intents) {
        List<String> methods = new ArrayList<>();
        for (Intent intent : intents) {
            methods.add(intent.getStringExtra("method"));
        }
        return methods;
    }

    @Test
    public void settingsGoToTheBackendTheRulePicks() {
        // API 35: the old backend, but the three mode settings always go to the new one
        ScannerUtility scanner = ScannerUtility.getScannerInerface();
        scanner.setScanKey(app, 1, new int[]{139, 280});
        scanner.setUHFMode(app, 2);
        scanner.setBarcodeContinuousMode(app, 1);
        scanner.enableBlockScankey(app, true);
        // Broadcasts are delivered through the main looper, so it is idled before the lists are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("setScanKey"), methods(oldService));
        assertEquals(Arrays.asList("setUHFMode", "setBarcodeContinuousMode", "enableBlockScankey"),
                methods(newService));
    }

    @Test
    public void onlyApi28PicksTheNewBackend() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is patched only around the call that creates and uses the instance, and restored
        // in finally so that later tests see the real level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            ScannerUtility.getScannerInerface().setContinuousScan(app, true);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("setContinuousScan"), methods(newService));
        // At level 28 even setContinuousScan, which is not one of the mode settings, goes to the
        // new backend.
        assertEquals(0, oldService.size());
    }
}
