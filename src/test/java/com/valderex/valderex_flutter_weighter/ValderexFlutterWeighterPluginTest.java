/*
 * Drives the scale plugin through its Flutter channels with Robolectric Bluetooth shadows. start
 * launches MainActivity, listens for events, calls initBluetooth and builds a scale whose GATT
 * offers one service with a write-and-notify channel. connect calls connectDevice and reports the
 * connection, and release destroys the BluetoochHelperBle singleton after each test. The plugin's
 * timed work runs on the main looper, so idle advances its clock, and codes reduces the event list
 * to each map's code. In these tests search results come as 9, a connect gives 1 then 2 or 4,
 * weighing gives 3 about 1.5 s later, and a reading gives 6.
 */
package com.valderex.valderex_flutter_weighter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.example.fpf_flutter.MainActivity;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.BluetoochHelperBle;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.bean.BLEDevice;

import io.flutter.embedding.engine.dart.DartSide;
import io.reactivex.observers.TestObserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ValderexFlutterWeighterPluginTest {
    private static final String METHODS = "com.valderex.method/valderex_flutter_weighter";
    private static final String EVENTS = "com.valderex.event/valderex_flutter_weighter";
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * The plugin writes to and listens on CHANNEL inside SERVICE, so the scale must offer exactly
     * these UUIDs.
     */
    private static final UUID SERVICE = UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB");
    private static final UUID CHANNEL = UUID.fromString("0000FFE1-0000-1000-8000-00805F9B34FB");
    /**
     * The standard client characteristic configuration descriptor that notifications are switched
     * on through.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private DartSide dart;
    private DartSide.Events events;
    private BluetoothDevice scale;
    private BluetoothGattCharacteristic channel;

    /** Starts the app, listens to the plugin's events, calls initBluetooth and puts a scale in range. */
    private void start() {
        dart = new DartSide(Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine());
        events = dart.listen(EVENTS, null);
        dart.call(METHODS, "initBluetooth", null);
        scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(scale).setName("scale");
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        channel = new BluetoothGattCharacteristic(CHANNEL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        channel.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(channel);
        // The interceptor only adds the service; the connection itself is reported later by
        // connect, so each test chooses when it happens.
        shadowOf(scale).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(channel);
        });
    }

    @After
    public void release() {
        // mInstance is static, so without onDestroy a helper with its scan or connection would
        // stay for the next test.
        if (BluetoochHelperBle.mInstance != null) {
            BluetoochHelperBle.mInstance.onDestroy();
        }
    }

    private static void idle(long millis) {
        // idleFor runs every task due within the time, so delayed work such as the end of a search
        // or the weighing event fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<Object> codes() {
        List<Object> codes = new ArrayList<>();
        for (Object event : events.list()) {
            // The timer events in the first test are JSON strings, not maps, so they are kept
            // whole.
            codes.add(event instanceof Map ? ((Map<?, ?>) event).get("code") : event);
        }
        return codes;
    }

    private BluetoothGatt connect() {
        dart.call(METHODS, "connectDevice", Collections.singletonMap("macAddress", MAC));
        // The first GATT on the scale is the one connectDevice just opened.
        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(MAC);
        // idle(0) runs only the tasks due now, delivering events 1 and 2 but not the 3 that comes
        // 1500 ms later.
        idle(0);
        return gatt;
    }

    @Test
    public void searchesConnectsWeighsWritesAndDisconnectsFromDart() throws Exception {
        start();
        dart.call(METHODS, "searchDevices", Collections.singletonMap("millis", 3000));
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // The same scale seen twice is listed once, keeping the first RSSI, -60.
        scan.onLeScan(scale, -60, new byte[0]);
        scan.onLeScan(scale, -70, new byte[0]);
        // When the 3000 ms asked for have passed, the search ends and sends a single event, code
        // 9, carrying the list.
        idle(3000);
        assertEquals(Collections.singletonList(9), codes());
        JSONArray found = new JSONArray((String) ((Map<?, ?>) events.last()).get("message"));
        assertEquals(1, found.length());
        JSONObject first = found.getJSONObject(0);
        assertEquals("scale", first.getString("name"));
        assertEquals(MAC, first.getString("mac"));
        assertEquals(-60, first.getInt("rssi"));

        BluetoothGatt gatt = connect();
        assertEquals(List.of(9, 1, 2), codes());
        idle(1500);
        assertEquals(List.of(9, 1, 2, 3), codes());
        assertEquals(true, dart.call(METHODS, "hasConnected", null).value());
        assertEquals(MAC, dart.call(METHODS, "getMacAddress", null).value());

        // The text is passed on unchanged as the message of event 6.
        channel.setValue("ST,+012.50kg");
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, channel);
        idle(0);
        assertEquals(6, ((Map<?, ?>) events.last()).get("code"));
        assertEquals("ST,+012.50kg", ((Map<?, ?>) events.last()).get("message"));

        dart.call(METHODS, "writeData", Collections.singletonMap("content", BluetoochHelperBle.ZERO_DATA));
        idle(0);
        // Unlike the string writeData, write16Data's bytes are checked without idling; it parses
        // hex text, so a10f becomes 0xA1 0x0F, and the helper's byte[] writeData writes raw bytes.
        assertArrayEquals(BluetoochHelperBle.ZERO_DATA.getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        dart.call(METHODS, "write16Data", Collections.singletonMap("content", "a10f"));
        assertArrayEquals(new byte[]{(byte) 0xa1, 0x0f}, shadowOf(gatt).getLatestWrittenBytes());
        BluetoochHelperBle.mInstance.writeData(new byte[]{0x10});
        assertArrayEquals(new byte[]{0x10}, shadowOf(gatt).getLatestWrittenBytes());

        dart.call(METHODS, "disconnect", null);
        idle(0);
        assertEquals(4, ((Map<?, ?>) events.last()).get("code"));
        assertEquals(false, dart.call(METHODS, "hasConnected", null).value());

        // A new listener starts an empty list for the timer events.
        events = dart.listen(EVENTS, null);
        dart.call(METHODS, "startTimer", null);
        idle(2000);
        dart.call(METHODS, "stopTimer", null);
        idle(3000);
        // Over 2000 ms the timer sends two JSON-string events with code 2, and after stopTimer
        // another 3000 ms adds none.
        assertEquals(2, events.list().size());
        assertEquals(2, new JSONObject((String) events.last()).getInt("code"));
    }

    @Test
    public void newSearchStopsTheRunningOne() {
        start();
        dart.call(METHODS, "searchDevices", Collections.singletonMap("millis", 5000));
        // The second search replaces the first: a single scan callback remains, and over 6000 ms,
        // past both timeouts, only one 9 arrives.
        dart.call(METHODS, "searchDevices", Collections.singletonMap("millis", 1000));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(scale, -50, new byte[0]);
        idle(6000);
        assertEquals(Collections.singletonList(9), codes());
        // No LE scan callback is left registered once the search has ended.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void searchCompletesWithTheDevicesFound() {
        start();
        // The scale seen once gives one value, and the stream completes when the 1000 ms are over.
        TestObserver<BLEDevice> found = BluetoochHelperBle.mInstance.search(1000, false).test();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(scale, -50, new byte[0]);
        idle(1000);
        found.assertValueCount(1).assertComplete();
    }

    @Test
    public void repeatedWritesKeepOneListener() {
        start();
        BluetoothGatt gatt = connect();
        for (int i = 0; i < 3; i++) {
            dart.call(METHODS, "writeData", Collections.singletonMap("content", BluetoochHelperBle.ZERO_DATA));
        }
        idle(0);
        // Clears the logs from connecting and writing, so only the read's log lines are counted.
        ShadowLog.clear();
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, channel, BluetoothGatt.GATT_SUCCESS);
        // Three writes must not stack three read listeners: one read callback logs the message
        // once under tag haover.
        assertEquals(1, ShadowLog.getLogsForTag("haover").stream()
                .filter(log -> log.msg.equals("writeData  onCharacteristicRead")).count());
    }

    @Test
    public void stopTimerKeepsQueuedWritesAndEvents() {
        start();
        BluetoothGatt gatt = connect();
        dart.call(METHODS, "writeData", Collections.singletonMap("content", BluetoochHelperBle.ZERO_DATA));
        // stopTimer must cancel neither the queued write nor the 3 due 1500 ms after connecting.
        dart.call(METHODS, "stopTimer", null);
        idle(1500);
        assertArrayEquals(BluetoochHelperBle.ZERO_DATA.getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(List.of(1, 2, 3), codes());
    }

    @Test
    public void connectingAgainWhenConnectedOnlyReportsWeighting() {
        start();
        connect();
        dart.call(METHODS, "connectDevice", Collections.singletonMap("macAddress", MAC));
        idle(1500);
        // A second connectDevice for the connected MAC opens no new GATT and only adds another 3.
        assertEquals(List.of(1, 2, 3, 3), codes());
        assertEquals(1, shadowOf(scale).getBluetoothGatts().size());
    }

    @Test
    public void badMacReportsConnectFail() {
        start();
        dart.call(METHODS, "connectDevice", Collections.singletonMap("macAddress", "scale"));
        idle(1500);
        // "scale" is not a valid MAC, so the connect fails with 1 then 4, and hasConnected stays
        // false.
        assertEquals(List.of(1, 4), codes());
        assertFalse((Boolean) dart.call(METHODS, "hasConnected", null).value());
    }
}
