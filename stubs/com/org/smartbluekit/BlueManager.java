// Stand-in for the LF ear-tag / backfat reader's SDK manager (com.org.smartbluekit.BlueManager),
// which can't be had: a small BLE manager over android.bluetooth with only the members that
// ValderexFlutterLfeartagPlugin calls, written from its calls and from BlueDevice. It scans and
// lists every device found as a BlueDevice (name, MAC, RSSI), connects over GATT, turns on the
// notifications of the reader's ear-tag and backfat services (BlueDevice's two functions) and
// hands each notification's bytes on as ear-tag or backfat text. When the reader has a state
// characteristic, in any of its services, its notifications are turned on too and each is handed
// on as the device's state text. The SDK's UUIDs are not known here: EAR_TAG_SERVICE,
// BACKFAT_SERVICE and STATE_CHARACTERISTIC are this stand-in's own.
package com.org.smartbluekit;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlueManager {
    /** 耳标阅读器的服务（本替身自定的 UUID），其通知是耳标号文字 */
    public static final UUID EAR_TAG_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /** 背膘测量的服务（本替身自定的 UUID），其通知是背膘值文字 */
    public static final UUID BACKFAT_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    /** 设备状态的特征（本替身自定的 UUID），可在阅读器的任一服务里，其通知是状态文字 */
    public static final UUID STATE_CHARACTERISTIC = UUID.fromString("0000fff9-0000-1000-8000-00805f9b34fb");
    /** Client Characteristic Configuration: turns a characteristic's notifications on */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BlueManager instance;
    private Context context;
    private final List<BlueManagerCallback> observers = new CopyOnWriteArrayList<>();
    /** The devices the current scan found; observers get this list itself. */
    private final List<BlueDevice> devices = new ArrayList<>();

    public interface BlueManagerCallback {
        /** Whether Bluetooth is on, told at each scan. */
        void onManagerBLEAvailable(boolean available);

        /** The scan found a new device; the list holds every device found so far. */
        void onManagerDevicesFound(List<BlueDevice> devices);

        /** Connected and the reader's notifications are on. */
        void onManagerDeviceConnected(BlueDevice device);

        void onManagerDeviceConnectFailed(BlueDevice device);

        /** A connected device's link ended, asked for or lost. */
        void onManagerDeviceDisconnected(BlueDevice device);

        void onScanStateWithDevice(BlueDevice device, String state);

        void onBackFatWithDevice(BlueDevice device, String backFat);

        void onEarTagWithDevice(BlueDevice device, String earTag);
    }

    public static synchronized BlueManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlueManager();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void registerObserver(BlueManagerCallback observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deregisterObserver(BlueManagerCallback observer) {
        observers.remove(observer);
    }

    /**
     * Tells whether Bluetooth is on and, when it is, starts a new scan (the list starts empty).
     * The plugin passes 0; the scan runs until cancelScan.
     */
    public void scanForDevice(int time) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean available = adapter != null && adapter.isEnabled();
        for (BlueManagerCallback observer : observers) {
            observer.onManagerBLEAvailable(available);
        }
        if (!available) {
            return;
        }
        devices.clear();
        adapter.getBluetoothLeScanner().startScan(scanCallback);
    }

    public void cancelScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off there is no scanner and no scan to stop.
        if (adapter != null && adapter.isEnabled()) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String mac = result.getDevice().getAddress();
            for (BlueDevice device : devices) {
                if (device.getDeviceMAC().equals(mac)) {
                    return;
                }
            }
            BlueDevice device = new BlueDevice();
            device.setDeviceType(result.getDevice().getName());
            device.setDeviceMAC(mac);
            device.setDeviceRSSI(String.valueOf(result.getRssi()));
            devices.add(device);
            for (BlueManagerCallback observer : observers) {
                observer.onManagerDevicesFound(devices);
            }
        }
    };

    public void connectDevice(BlueDevice device) {
        device.setSettedEarTagNotification(false);
        device.setSettedBackfatNotification(false);
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getDeviceMAC())
                .connectGatt(context, false, new ReaderGattCallback(device));
        if (gatt == null) {
            for (BlueManagerCallback observer : observers) {
                observer.onManagerDeviceConnectFailed(device);
            }
            return;
        }
        device.setGatt(gatt);
    }

    public void disconnectDevice(BlueDevice device) {
        device.getGatt().disconnect();
    }

    /** 打开蓝牙设置界面 */
    public void openBleSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    private class ReaderGattCallback extends BluetoothGattCallback {
        private final BlueDevice device;
        /** The reader's state characteristic while its notification is still to be turned on. */
        private BluetoothGattCharacteristic stateCharacteristic;

        ReaderGattCallback(BlueDevice device) {
            this.device = device;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close();
                // Not yet reported connected: the connect failed.
                if (device.isConnected()) {
                    device.setConnected(false);
                    for (BlueManagerCallback observer : observers) {
                        observer.onManagerDeviceDisconnected(device);
                    }
                } else {
                    for (BlueManagerCallback observer : observers) {
                        observer.onManagerDeviceConnectFailed(device);
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                gatt.disconnect();
                return;
            }
            device.setFunctionEarTagReader(gatt.getService(EAR_TAG_SERVICE) != null);
            device.setFunctionBackFatMeter(gatt.getService(BACKFAT_SERVICE) != null);
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic state = service.getCharacteristic(STATE_CHARACTERISTIC);
                if (state != null) {
                    stateCharacteristic = state;
                }
            }
            enableNextNotification(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            enableNextNotification(gatt);
        }

        /** GATT takes one write at a time: one service's notification per call, then connected. */
        private void enableNextNotification(BluetoothGatt gatt) {
            if (device.isFunctionEarTagReader() && !device.isSettedEarTagNotification()) {
                device.setSettedEarTagNotification(true);
                if (enableNotification(gatt, EAR_TAG_SERVICE)) {
                    return;
                }
            }
            if (device.isFunctionBackFatMeter() && !device.isSettedBackfatNotification()) {
                device.setSettedBackfatNotification(true);
                if (enableNotification(gatt, BACKFAT_SERVICE)) {
                    return;
                }
            }
            if (stateCharacteristic != null) {
                BluetoothGattCharacteristic characteristic = stateCharacteristic;
                stateCharacteristic = null;
                if (enableNotification(gatt, characteristic)) {
                    return;
                }
            }
            device.setConnected(true);
            for (BlueManagerCallback observer : observers) {
                observer.onManagerDeviceConnected(device);
            }
        }

        /** True when a descriptor write was started; onDescriptorWrite follows. */
        private boolean enableNotification(BluetoothGatt gatt, UUID service) {
            for (BluetoothGattCharacteristic characteristic : gatt.getService(service).getCharacteristics()) {
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    return enableNotification(gatt, characteristic);
                }
            }
            return false;
        }

        private boolean enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            return gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            String text = new String(characteristic.getValue(), StandardCharsets.UTF_8).trim();
            UUID service = characteristic.getService().getUuid();
            for (BlueManagerCallback observer : observers) {
                if (STATE_CHARACTERISTIC.equals(characteristic.getUuid())) {
                    observer.onScanStateWithDevice(device, text);
                } else if (EAR_TAG_SERVICE.equals(service)) {
                    observer.onEarTagWithDevice(device, text);
                } else if (BACKFAT_SERVICE.equals(service)) {
                    observer.onBackFatWithDevice(device, text);
                }
            }
        }
    }
}
