/*
 * Wraps the GATT connection to one device address. connect opens it through the adapter, and the
 * shared callback object turns GATT events into calls on the connect listener and the data
 * listener. Once connected it starts service discovery itself, and the read, write and
 * notification methods look the service up on the current GATT, so they do nothing until discovery
 * has finished. mConnectStatus mirrors the latest state, while mBluetoothGatt is cleared on
 * disconnect or close so a later connect opens a fresh GATT. BluetoothLeInitialization creates one
 * instance per MAC.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.originV2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

/**
 * 一个 MAC 对应的 GATT 连接：连接、发现服务、读写特征值、开启通知
 */
public class BluetoothLeConnector {
    //开启通知用的描述符（Client Characteristic Configuration）
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * onConnect comes on the connected state, before discovery; onServiceDiscover only after
     * discovery succeeds; onError for an adapter that is off, a bad MAC or failed discovery.
     */
    public interface OnConnectListener {
        void onConnect();

        void onDisconnect();

        void onServiceDiscover();

        void onError(String message);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(byte[] data, int status);

        void onCharacteristicChange(UUID uuid, byte[] data);

        void onCharacteristicWrite(UUID uuid, int status);

        void onDescriptorWrite(UUID uuid, int status);

        void onError(String message);
    }

    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;
    private final String mAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Volatile because the GATT callback writes it while callers read it through getConnectStatus.
     */
    private volatile int mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
    private OnConnectListener mOnConnectListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Every new state is stored, including connecting and disconnecting, before any
            // listener call.
            mConnectStatus = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnect();
                }
                // onConnect fires before this call, so a listener must wait for onServiceDiscover
                // before reading or writing characteristics.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The GATT is released on every disconnect; the identity check keeps a newer GATT,
                // opened by a later connect, from being cleared by an older one's disconnect
                // event.
                gatt.close();
                if (mBluetoothGatt == gatt) {
                    mBluetoothGatt = null;
                }
                if (mOnConnectListener != null) {
                    mOnConnectListener.onDisconnect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // With no connect listener the discovery result is dropped.
            if (mOnConnectListener == null) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mOnConnectListener.onServiceDiscover();
            } else {
                mOnConnectListener.onError("discover services failed with " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(characteristic.getValue(), status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mOnDataAvailableListener != null) {
                // Notifications arrive here only after setCharacteristicNotification has enabled
                // them; the UUID tells the listener which characteristic sent the data.
                mOnDataAvailableListener.onCharacteristicChange(characteristic.getUuid(), characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicWrite(characteristic.getUuid(), status);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (mOnDataAvailableListener != null) {
                // Reports the UUID of the characteristic that owns the descriptor, so the listener
                // can tell which notification switch finished.
                mOnDataAvailableListener.onDescriptorWrite(descriptor.getCharacteristic().getUuid(), status);
            }
        }
    };

    /**
     * Package-private so connectors are obtained through BluetoothLeInitialization, which keeps
     * one per MAC.
     */
    BluetoothLeConnector(Context context, BluetoothAdapter bluetoothAdapter, String address) {
        mContext = context;
        mBluetoothAdapter = bluetoothAdapter;
        mAddress = address;
    }

    /**
     * 连接设备；蓝牙没开或 MAC 不合法时回调 onError
     */
    public void connect(OnConnectListener onConnectListener) {
        // Stored before the checks, so the same listener later gets connect and disconnect events;
        // check failures are reported at once on the caller's thread.
        mOnConnectListener = onConnectListener;
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            onConnectListener.onError("bluetooth is not open");
            return;
        }
        // The platform check wants the colon form with uppercase letters, e.g. "AA:BB:CC:DD:EE:FF"
        // passes but the same address in lowercase fails.
        if (!BluetoothAdapter.checkBluetoothAddress(mAddress)) {
            onConnectListener.onError("invalid mac " + mAddress);
            return;
        }
        if (mBluetoothGatt != null) {
            // Any earlier GATT is closed first, so a repeated connect leaves only one connection
            // and the old one sends no more callbacks.
            mBluetoothGatt.close();
        }
        // Set at once so callers see connecting before the first state callback arrives.
        mConnectStatus = BluetoothProfile.STATE_CONNECTING;
        // autoConnect false makes a direct connection attempt rather than waiting for the device
        // to appear.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(mAddress).connectGatt(mContext, false, mGattCallback);
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Only requests the disconnect; the GATT is closed and onDisconnect called later from
            // onConnectionStateChange.
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * 断开并释放 GATT，不再回调
     */
    void close() {
        if (mBluetoothGatt != null) {
            // Once closed, the GATT sends no more callbacks, so onDisconnect is not called and the
            // status is reset here instead.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectStatus = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * BluetoothProfile.STATE_DISCONNECTED / STATE_CONNECTING / STATE_CONNECTED / STATE_DISCONNECTING
     */
    public int getConnectStatus() {
        return mConnectStatus;
    }

    public OnDataAvailableListener getOnDataAvailableListener() {
        return mOnDataAvailableListener;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener onDataAvailableListener) {
        mOnDataAvailableListener = onDataAvailableListener;
    }

    public void readCharacteristic(UUID service, UUID character) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character);
        if (characteristic != null) {
            // The value arrives later through onCharacteristicRead; with no GATT, service or
            // characteristic nothing happens and nothing is reported.
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    public void writeCharacteristic(UUID service, UUID character, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character);
        if (characteristic != null) {
            // The bytes are set on the characteristic object and then written; the result comes
            // through onCharacteristicWrite.
            characteristic.setValue(value);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    public void writeCharacteristic(UUID service, UUID character, String value) {
        // Encodes the text with the platform default charset.
        writeCharacteristic(service, character, value.getBytes());
    }

    /**
     * 开关特征值通知，并写它的通知描述符；结果回调 onDescriptorWrite，找不到特征值或描述符回调 onError
     */
    public void setCharacteristicNotification(UUID service, UUID character, boolean enable) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(service, character);
        // A missing characteristic and a missing descriptor both end in the same onError call.
        BluetoothGattDescriptor descriptor = characteristic == null ? null
                : characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onError("no notification descriptor of " + character + " on " + mAddress);
            }
            return;
        }
        // Both steps are needed: the local switch lets changes reach onCharacteristicChanged, and
        // the descriptor write asks the device to send them.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Returns null when there is no GATT, no such service or no such characteristic; services are
     * known only after discovery.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID service, UUID character) {
        if (mBluetoothGatt == null) {
            return null;
        }
        BluetoothGattService gattService = mBluetoothGatt.getService(service);
        if (gattService == null) {
            return null;
        }
        return gattService.getCharacteristic(character);
    }
}
