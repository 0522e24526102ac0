/*
 * Wraps the RFIDWithUHFBluetooth reader as a singleton for scanning, connecting and the hardware
 * trigger key. onScan resets the device lists and scans for 10 seconds, and each found reader goes
 * through addDevice, which reports it once as "name#address". connect hands BTStatus to the
 * reader, and BTStatus turns connect and disconnect events into Flutter events. init registers a
 * key callback that starts or stops tag reading in YZReadTagUtil, depending on isSingle and the
 * current loop state.
 */
package com.valderex.valderex_pud_bluetooth_uhf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.util.Log;

import com.rscja.deviceapi.RFIDWithUHFBluetooth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class YZDeviceScanUtil {


    public static final String TAG = "wenyuan";
    /**
     * Written by the plugin's "setMode" call and read in the key callback.
     */
    public boolean isSingle = false;

    /**
     * One shared callback instance, passed to every connect call.
     */
    BTStatus btStatus = new BTStatus();
    private ServiceConnection onService = null;
    private boolean mScanning;
    private Handler mHandler = new Handler();

    /**
     * Milliseconds: a scan is stopped 10000 ms after it starts.
     */
    private static final long SCAN_PERIOD = 10000; // 10 seconds
    private static final int RECONNECT_NUM = 3;
    RFIDWithUHFBluetooth uhf = RFIDWithUHFBluetooth.getInstance();
    private boolean mIsActiveDisconnect = true;
    /**
     * Set back to RECONNECT_NUM each time a connection succeeds.
     */
    private int mReConnectCount = RECONNECT_NUM;
    public Context context;

    /**
     * Both stay null until onScan creates them, so addDevice requires onScan to have run first.
     */
    List<BluetoothDevice> deviceList;
    Map<String, Integer> devRssiValues;

    private YZDeviceScanUtil(Context context) {
        this.context = context;
    }


    private static YZDeviceScanUtil yzDeviceScanUtil = null;

    /**
     * The context from the first call is kept, and contexts passed to later calls are ignored.
     */
    public static YZDeviceScanUtil getYzDeviceScanUtil(Context context) {
        if (yzDeviceScanUtil == null) {
            yzDeviceScanUtil = new YZDeviceScanUtil(context);
        }
        return yzDeviceScanUtil;
    }


    public void onScan() {
        // Fresh collections on each scan mean readers found in an earlier scan are reported again.
        deviceList = new ArrayList<BluetoothDevice>();
        devRssiValues = new HashMap<String, Integer>();
        scanLeDevice(true);
    }

    public void init() {
        uhf.init(context);

        uhf.setKeyEventCallback(new RFIDWithUHFBluetooth.KeyEventCallback() {
            @Override
            public void getKeyEvent(int keycode) {
                // Key presses are ignored unless a reader is connected.
                if (uhf.getConnectStatus() == RFIDWithUHFBluetooth.StatusEnum.CONNECTED) {
                    YZReadTagUtil yzReadTagUtil = YZReadTagUtil.getYZReadTagUtil(context);
                    // Single mode with no loop running sends "start", makes sure any loop is
                    // stopped, then takes one read, and that read later sends "stop". When a loop
                    // is running, single mode also falls through to the toggle below.
                    if ( isSingle && !yzReadTagUtil.loopFlag) {
                        Helper.sendMsgToFlutter("start", "");

                        yzReadTagUtil.stop();
                        yzReadTagUtil.inventory();
                    } else {
                        // Toggle case. For example, with loopFlag false Flutter gets "start" and
                        // startThread(false) begins the loop; on the next press loopFlag is true,
                        // so Flutter gets "stop" and startThread(true) ends it.
                        if (  yzReadTagUtil.loopFlag)
                            Helper.sendMsgToFlutter("stop", "");
                        else
                            Helper.sendMsgToFlutter("start", "");

                        // Passing the current loopFlag as the stop flag is what makes the key act
                        // as a toggle.
                        yzReadTagUtil.startThread(  yzReadTagUtil.loopFlag);

                    }
                }
            }
        });
    }


    private void scanLeDevice(final boolean enable) {
        Log.i(TAG, TAG + " android scanLeDevice");
        if (enable) {
            // Stops scanning after a pre-defined scan period; an earlier scan's stop is dropped.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;

                    uhf.stopScanBTDevices();
                }
            }, SCAN_PERIOD);

            mScanning = true;
            // The reader calls back once for each advertisement it sees, so one device can arrive
            // many times during a scan.
            uhf.scanBTDevices(new RFIDWithUHFBluetooth.ScanBTCallback() {
                @Override
                public void getDevices(BluetoothDevice bluetoothDevice, int rssi, byte[] bytes) {
                    Log.d(TAG, "扫描成功");
                    addDevice(bluetoothDevice, rssi);
                }

            });
        } else {
            mScanning = false;
            uhf.stopScanBTDevices();
        }
    }

    public void onDestroy() {
        // Stops scanning but leaves the pending timed stop on mHandler in place.
        uhf.stopScanBTDevices();

    }

    private void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = false;
        // Linear search by address; a device counts as already seen when any listed address equals
        // its address.
        for (BluetoothDevice listDev : deviceList) {
            if (listDev.getAddress().equals(device.getAddress())) {
                deviceFound = true;
                break;
            }
        }

        // The RSSI is updated on every sighting, even for devices that were already reported.
        devRssiValues.put(device.getAddress(), rssi);
        if (!deviceFound) {
            Log.d(TAG, "sendMsgToFlutter");
            String deviceName = device.getName();
            if (deviceName == null) {
                deviceName = "";
            }
            // A null name becomes "", so the message is "#" followed by the address.
            Helper.sendMsgToFlutter("addDevice", deviceName + "#" + device.getAddress());

            deviceList.add(device);
        }
    }

    void connect(String deviceAddress) {
        Log.i(TAG, "android connect");

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);

        // A connect request made while a connection is in progress is ignored.
        if (uhf.getConnectStatus() != RFIDWithUHFBluetooth.StatusEnum.CONNECTING) {
            uhf.connect(deviceAddress, btStatus);
        }
    }

    void isConnect() {
        Log.i(TAG, "android isConnect");
        if (uhf.getConnectStatus() == RFIDWithUHFBluetooth.StatusEnum.CONNECTED) {
            // The state goes out as the string "true" or "false" on the callback channel.
            Helper.sendMsgToFlutter("isConnect", "true");
        } else {
            Helper.sendMsgToFlutter("isConnect", "false");
        }
    }

    void disConnect(String address) {
        Log.i(TAG, "android disConnect");
        uhf.disconnect();
    }


    class BTStatus implements RFIDWithUHFBluetooth.BTStatusCallback {

        @Override
        public void getStatus(RFIDWithUHFBluetooth.StatusEnum connectStatus,
                              BluetoothDevice bluetoothDevice) {


            // CONNECTED reports "connectSuccess" with "name#address". DISCONNECTED reports
            // "disConnect" only when a device is given. Every other status sends nothing.
            if (connectStatus == RFIDWithUHFBluetooth.StatusEnum.CONNECTED) {
                String deviceName = bluetoothDevice.getName();
                if (deviceName == null) {
                    deviceName = "";
                }
                Helper.sendMsgToFlutter("connectSuccess", deviceName +"#"+bluetoothDevice.getAddress());

                mIsActiveDisconnect = false;
                mReConnectCount = RECONNECT_NUM;
            } else if (connectStatus == RFIDWithUHFBluetooth.StatusEnum.DISCONNECTED && bluetoothDevice != null) {
                String deviceName = bluetoothDevice.getName();
                if (deviceName == null) {
                    deviceName = "";
                }
                Helper.sendMsgToFlutter("disConnect", deviceName +"#"+bluetoothDevice.getAddress());

            }
        }
    }


}
