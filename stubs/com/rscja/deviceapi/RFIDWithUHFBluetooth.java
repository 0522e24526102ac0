// Stand-in for the handheld's device SDK (not served anywhere): its UHF reader over Bluetooth.
// Scanning and the connection are real, over android.bluetooth (LE scan, GATT); once connected,
// the reader's radio is played by DeviceAPI's UHF field (the simulated device), so it reads the
// tags a run placed there. pressKey is a run pressing the reader's trigger key.
package com.rscja.deviceapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;

import java.util.ArrayList;

public class RFIDWithUHFBluetooth {
    public enum StatusEnum {
        CONNECTED, CONNECTING, DISCONNECTED
    }

    public interface BTStatusCallback {
        void getStatus(StatusEnum connectStatus, BluetoothDevice device);
    }

    public interface ScanBTCallback {
        void getDevices(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    public interface KeyEventCallback {
        void getKeyEvent(int keycode);
    }

    private static RFIDWithUHFBluetooth single = null;
    private Context context;
    private volatile StatusEnum status = StatusEnum.DISCONNECTED;
    private BluetoothGatt gatt;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private KeyEventCallback keyEventCallback;

    public static synchronized RFIDWithUHFBluetooth getInstance() {
        if (single == null) {
            single = new RFIDWithUHFBluetooth();
        }
        return single;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void setKeyEventCallback(KeyEventCallback callback) {
        keyEventCallback = callback;
    }

    /** A run presses the reader's trigger key. */
    public void pressKey(int keycode) {
        if (keyEventCallback != null) {
            keyEventCallback.getKeyEvent(keycode);
        }
    }

    public void scanBTDevices(final ScanBTCallback callback) {
        stopScanBTDevices();
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                callback.getDevices(device, rssi, scanRecord);
            }
        };
        BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback);
    }

    public void stopScanBTDevices() {
        if (leScanCallback != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }

    public StatusEnum getConnectStatus() {
        return status;
    }

    public synchronized void connect(final String address, final BTStatusCallback callback) {
        final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        status = StatusEnum.CONNECTING;
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int gattStatus, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    DeviceAPI.getInstance().UHFInit(address);
                    status = StatusEnum.CONNECTED;
                    callback.getStatus(status, device);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    DeviceAPI.getInstance().UHFFree(address);
                    status = StatusEnum.DISCONNECTED;
                    g.close();
                    callback.getStatus(status, device);
                }
            }
        });
    }

    public synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt = null;
        }
    }

    /** Whether the reader answered; the stand-in reader keeps no TID/USER mode to report. */
    public boolean getEpcTidUserMode(int[] epcMode, int[] tidMode, int[] userMode) {
        return status == StatusEnum.CONNECTED;
    }

    public boolean startInventoryTag() {
        return status == StatusEnum.CONNECTED && DeviceAPI.getInstance().UHFStartInventory() == 0;
    }

    public boolean stopInventoryTag() {
        return status == StatusEnum.CONNECTED && DeviceAPI.getInstance().UHFStopInventory() == 0;
    }

    /** The tags read by the running inventory since the last call (at most one here). */
    public ArrayList<UHFTAGInfo> readTagFromBuffer() {
        ArrayList<UHFTAGInfo> list = new ArrayList<>();
        char[] data = new char[512];
        if (DeviceAPI.getInstance().UHFGetReceived_EX2(data) != -1) {
            list.add(RFIDWithUHFUART.parse(data));
        }
        return list;
    }

    /** The UII (PC + EPC, hex) of one tag in the field, or null when there is none. */
    public String inventorySingleTag() {
        if (status != StatusEnum.CONNECTED) {
            return null;
        }
        UHFTAGInfo info = RFIDWithUHFUART.parse(DeviceAPI.getInstance().UHFInventorySingleEPCTIDUSER());
        return info == null ? null : info.getPc() + info.getEPC();
    }

    public String convertUiiToEPC(String uii) {
        return RFIDWithUHFUART.epcOfUii(uii);
    }
}
