/*
 * Drives the Bluetooth UHF plugin end to end through its Dart method channel under Robolectric. A
 * scan finds a reader, connect and readTags make the simulated reader report two placed tags, and
 * every event the plugin sends back on the callback channel is collected and compared in order.
 * The single-mode key press and the disconnect run in the same test, so each step depends on the
 * plugin state the earlier calls left.
 */
package com.valderex.valderex_pud_bluetooth_uhf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.example.fpf_flutter.MainActivity;
import com.rscja.deviceapi.DeviceAPI;
import com.rscja.deviceapi.RFIDWithUHFBluetooth;

import io.flutter.embedding.engine.dart.DartSide;
import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ValderexPudBluetoothUhfPluginTest {
    private static final String CHANNEL = "valderex_pud_bluetooth_uhf";
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Idles the main looper first so that callbacks posted from the reading thread reach Dart,
     * then renders each one as "method,arguments" so the whole sequence can be compared as one
     * list.
     */
    private static List<String> events(DartSide dart) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (MethodCall call : dart.invoked(CHANNEL + ".callback")) {
            events.add(call.method + "," + call.arguments);
        }
        return events;
    }

    @Test
    public void scanConnectAndTagReadsReachDartAsCallbacks() throws Exception {
        // Clears tags and state that other tests left in the shared device singleton before the
        // two tags are placed.
        DeviceAPI.reset();
        DeviceAPI.getInstance().placeUhfTag("E28011700000020A1B2C3D4E", "", -50, 1);
        DeviceAPI.getInstance().placeUhfTag("E28011700000020A1B2C3D4F", "", -52, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine());
        dart.call(CHANNEL, "init", null);
        dart.call(CHANNEL, "scan", null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice(MAC);
        shadowOf(reader).setName("UHF-R6");
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        // Two advertisements come from the same address, yet the expected list holds one
        // addDevice, so a device seen again is not added twice.
        scan.onLeScan(reader, -40, new byte[0]);
        scan.onLeScan(reader, -42, new byte[0]);

        dart.call(CHANNEL, "connect", Collections.singletonMap("address", MAC));
        // Completes the GATT connection that connect opened; connectSuccess is expected only after
        // this.
        shadowOf(shadowOf(reader).getBluetoothGatts().get(0)).notifyConnection(MAC);
        dart.call(CHANNEL, "isConnect", null);
        dart.call(CHANNEL, "readTags", null);
        // Polls up to 100 times 50 ms, about five seconds, until five events arrive (addDevice,
        // connectSuccess, isConnect and both tags), then waits longer so that repeated reads could
        // show up.
        for (int i = 0; i < 100 && events(dart).size() < 5; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        dart.call(CHANNEL, "stop", null);
        YZReadTagUtil tagUtil = YZReadTagUtil.getYZReadTagUtil(activity);
        // stop only asks the reading loop to end, so the test waits until both flags clear,
        // keeping late reads out of the count.
        for (int i = 0; i < 100 && (tagUtil.loopFlag || tagUtil.isRuning); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        // the tags are read every round; a repeat is counted, not sent again
        assertEquals(5, events(dart).size());
        // in single mode the reader's key reads one tag
        dart.call(CHANNEL, "clearData", null);
        dart.call(CHANNEL, "setMode", Collections.singletonMap("mode", 1));
        // Simulates the reader's key; running the looper 100 ms lets the events it causes reach
        // Dart before disconnecting.
        RFIDWithUHFBluetooth.getInstance().pressKey(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dart.call(CHANNEL, "disConnect", Collections.singletonMap("address", MAC));
        // Each readTag argument is the last 15 characters of a placed tag code, and clearData lets
        // the first tag be sent again after its earlier read.
        assertEquals(List.of("addDevice,UHF-R6#" + MAC, "connectSuccess,UHF-R6#" + MAC, "isConnect,true",
                "readTag,000020A1B2C3D4E", "readTag,000020A1B2C3D4F", "start,", "stop,", "readTag,000020A1B2C3D4E",
                "disConnect,UHF-R6#" + MAC), events(dart));
    }
}
