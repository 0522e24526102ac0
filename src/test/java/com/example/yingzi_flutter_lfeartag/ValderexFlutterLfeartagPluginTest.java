/*
 * Drives the ear-tag plugin end to end through its Flutter method and event channels, with
 * Robolectric shadows playing the Bluetooth stack. start enables the adapter, launches
 * MainActivity, listens on the event channel and calls init, and destroy calls destroy after each
 * test. reader builds a device whose GATT connection offers three notifying services, and found
 * feeds it to every running scan callback. notify pushes text through the GATT callback, and next
 * idles the main looper and checks the codes of the events that arrived since its last call.
 * Device lists travel as JSON strings built the same way as entry.
 */
package com.example.yingzi_flutter_lfeartag;

import static com.example.yingzi_flutter_lfeartag.bean.LFCallBackFlutterBean.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.example.fpf_flutter.MainActivity;
import com.org.smartbluekit.BlueManager;

import io.flutter.embedding.engine.dart.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ValderexFlutterLfeartagPluginTest {
    /**
     * Channel names must match the ones the plugin registers, or dart.call and dart.listen reach
     * nothing.
     */
    private static final String METHOD = "com.valderex.method/valderex_flutter_lfeartag";
    private static final String EVENT = "com.valderex.event/valderex_flutter_lfeartag";
    private static final String MAC_A = "00:11:22:33:44:0A";
    private static final String MAC_B = "00:11:22:33:44:0B";
    /**
     * Only this service carries BlueManager.STATE_CHARACTERISTIC, and its notifications come back
     * as STATE_DEVICE_STATE events.
     */
    private static final UUID STATE_SERVICE = UUID.fromString("0000ff90-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client characteristic configuration descriptor, added to every characteristic
     * so that notifications can be switched on.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter adapter;
    private MainActivity activity;
    private DartSide dart;
    private DartSide.Events events;
    /**
     * Index into events.list() of the first unchecked event; next looks only past it and then
     * moves it to the end.
     */
    private int seen;

    @Before
    public void start() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = new DartSide(activity.getFlutterEngine());
        // The listener is opened before any method is called, so events.list() holds every event
        // the plugin sends from init on.
        events = dart.listen(EVENT, null);
        dart.call(METHOD, "init", null);
    }

    @After
    public void destroy() {
        // the manager is a singleton: the next test's plugin must be its only observer
        dart.call(METHOD, "destroy", null);
    }

    @Test
    public void readsEarTagAndBackfatFromDart() {
        BluetoothDevice a = reader(MAC_A);
        dart.call(METHOD, "scanDevices", null);
        found(a);
        // The one reader found arrives as a one-element JSON array in the message of a single
        // STATE_DEVICE_LIST event.
        assertEquals("[" + entry(MAC_A) + "]", next(STATE_DEVICE_LIST).get(0));
        dart.call(METHOD, "connectDevice", args("deviceName", "LF-0A", "deviceMac", MAC_A));
        assertEquals(entry(MAC_A), next(STATE_CONNECT_OK).get(0));
        // The MAC is stored in the plugin's private preferences, and the test reconnects through
        // connectLastDevice at the end.
        assertEquals(MAC_A, activity.getSharedPreferences("valderex_flutter_lfeartag", Context.MODE_PRIVATE)
                .getString("ANDROID_LAST_LF_BLUE_MAC", null));
        assertEquals(true, dart.call(METHOD, "hasConnected", null).value());
        assertEquals(entry(MAC_A), dart.call(METHOD, "getCurConnectedDevice", null).value());

        // The trailing CR LF is cut off before the number is sent as STATE_EARTAG.
        notify(a, BlueManager.EAR_TAG_SERVICE, "999000012345678\r\n");
        assertEquals(Arrays.asList("999000012345678"), next(STATE_EARTAG));
        notify(a, BlueManager.BACKFAT_SERVICE, "12.5");
        assertEquals(Arrays.asList("12.5"), next(STATE_BACKFAT));
        notify(a, STATE_SERVICE, "charging");
        notify(a, STATE_SERVICE, "low battery");
        // Each state notification gives its own STATE_DEVICE_STATE event, in order, so next is
        // asked for two codes.
        assertEquals(Arrays.asList("charging", "low battery"), next(STATE_DEVICE_STATE, STATE_DEVICE_STATE));

        // A MAC that was never scanned fails with STATE_CONNECT_FAIL alone; no list or lost event
        // follows.
        dart.call(METHOD, "connectDevice", args("deviceName", "x", "deviceMac", "00:11:22:33:44:FF"));
        next(STATE_CONNECT_FAIL);

        // asked for: the reader stays listed for reconnecting
        dart.call(METHOD, "disconnect", null);
        // get(1) takes the message of the second event, the list sent after STATE_CONNECT_LOST.
        assertEquals("[" + entry(MAC_A) + "]", next(STATE_CONNECT_LOST, STATE_DEVICE_LIST).get(1));
        assertEquals(false, dart.call(METHOD, "hasConnected", null).value());

        // connectLastDevice starts a scan, and once the stored reader is seen again the plugin
        // lists it and connects without a further call.
        dart.call(METHOD, "connectLastDevice", null);
        found(a);
        next(STATE_DEVICE_LIST, STATE_CONNECT_OK);
    }

    @Test
    public void connectedDeviceStaysInFrontAndALostLinkDropsIt() {
        BluetoothDevice a = reader(MAC_A);
        BluetoothDevice b = reader(MAC_B);
        dart.call(METHOD, "scanDevices", null);
        found(a);
        dart.call(METHOD, "connectDevice", args("deviceName", "LF-0A", "deviceMac", MAC_A));
        next(STATE_DEVICE_LIST, STATE_CONNECT_OK);
        // a new scan: the connected reader no longer advertises
        dart.call(METHOD, "scanDevices", null);
        found(b);
        // The connected reader stays at the front of the list even though only B has been seen in
        // this scan.
        assertEquals("[" + entry(MAC_A) + "," + entry(MAC_B) + "]", next(STATE_DEVICE_LIST).get(0));
        found(a);
        // Once A advertises again it moves behind B, so the order follows this scan.
        assertEquals("[" + entry(MAC_B) + "," + entry(MAC_A) + "]", next(STATE_DEVICE_LIST).get(0));
        // A link lost from the device side, not through Dart, removes A from the list even though
        // this scan had seen it.
        shadowOf(lastGatt(a)).notifyDisconnection(MAC_A);
        assertEquals("[" + entry(MAC_B) + "]", next(STATE_CONNECT_LOST, STATE_DEVICE_LIST).get(1));
    }

    @Test
    public void tipsDialogButtonsSendTheirEvents() {
        // The dialog's content and right button label both come from the call's arguments.
        dart.call(METHOD, "showTipsDialog", args("content", "耳标枪已断开", "rightBtnText", "重新连接"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("耳标枪已断开", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        TextView right = dialog.findViewById(R.id.btn_right);
        assertEquals("重新连接", right.getText().toString());
        right.performClick();
        next(STATE_BTN_CONFIRM);
        // The confirm button leaves the dialog open; only the left button closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_left).performClick();
        next(STATE_BTN_CANCEL);
        assertFalse(dialog.isShowing());

        dart.call(METHOD, "setBTips", args("btips", false));
        dart.call(METHOD, "showTipsDialog", args("content", "x"));
        // With btips false, showTipsDialog shows no new dialog, so the latest one is still the old
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void scanWithBluetoothOffOpensItsSettings() {
        shadowOf(adapter).setEnabled(false);
        dart.call(METHOD, "scanDevices", null);
        // With Bluetooth off, scanDevices opens the system Bluetooth settings instead of scanning,
        // and next with no codes checks that no event was sent.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        next();
    }

    @Test
    public void destroyWithNothingConnectedLeavesNoScanRunning() {
        dart.call(METHOD, "scanDevices", null);
        dart.call(METHOD, "destroy", null);
        // destroy must stop the scan started just before it, leaving the shadowed LE scanner with
        // no callbacks.
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    /** A reader in range: it has the ear-tag and backfat services, a state characteristic and takes a connection. */
    private BluetoothDevice reader(String mac) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // substring(15) keeps the two characters after the last colon, so 00:11:22:33:44:0A is
        // named LF-0A, which matches entry.
        shadowOf(device).setName("LF-" + mac.substring(15));
        // The interceptor runs when the plugin connects, filling the new BluetoothGatt with
        // services before it reports the connection.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            for (UUID uuid : new UUID[]{BlueManager.EAR_TAG_SERVICE, BlueManager.BACKFAT_SERVICE, STATE_SERVICE}) {
                BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                        uuid == STATE_SERVICE ? BlueManager.STATE_CHARACTERISTIC : UUID.randomUUID(),
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(characteristic);
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
            shadowOf(gatt).notifyConnection(mac);
        });
        return device;
    }

    /** The running scan sees the device advertise. */
    private void found(BluetoothDevice device) {
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES, with RSSI -50 and no scan
            // record.
            callback.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
    }

    private BluetoothGatt lastGatt(BluetoothDevice device) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT is taken because every reconnect opens another one, and the earlier ones
        // stay in the shadow's list.
        return gatts.get(gatts.size() - 1);
    }

    /** The connected reader notifies, as the framework hands it on. */
    private void notify(BluetoothDevice device, UUID service, String text) {
        BluetoothGatt gatt = lastGatt(device);
        // Each built service has exactly one characteristic, so get(0) is its notifying one.
        BluetoothGattCharacteristic characteristic = gatt.getService(service).getCharacteristics().get(0);
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        characteristic.setValue(value);
        // The value is also set on the characteristic, so code reading it from there sees the same
        // text as the callback argument.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
    }

    /** Checks the codes of the events since the last look; gives their messages. */
    private List<String> next(Integer... codes) {
        // Idling first runs the event sends the plugin posted to the main looper, so every event
        // up to now is counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Object> all = events.list();
        List<Integer> got = new ArrayList<>();
        List<String> messages = new ArrayList<>();
        for (Object event : all.subList(seen, all.size())) {
            got.add((Integer) ((Map<?, ?>) event).get("code"));
            messages.add((String) ((Map<?, ?>) event).get("message"));
        }
        seen = all.size();
        // Comparing whole lists fails on any extra or missing event, and next with no codes
        // asserts that none arrived.
        assertEquals(Arrays.asList(codes), got);
        return messages;
    }

    private static String entry(String mac) {
        // Serialized in the same key order as the plugin's output, so list messages can be
        // compared as plain strings.
        return "{\"deviceName\":\"LF-" + mac.substring(15) + "\",\"deviceMAC\":\"" + mac + "\"}";
    }

    /**
     * Pairs each key with the value after it; an odd count throws at i + 1.
     */
    private static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
