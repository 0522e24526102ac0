/*
 * Runs a timed BLE scan through the adapter: scanLeDevice stores the callback, posts a stop task
 * on the main thread and starts scanning, and each result is passed on only while mScanning is
 * set. When the time runs out, the posted task stops the scan and then calls onComplete. An
 * earlier stopScanLeDevice removes that task and clears the callback, so no onComplete or further
 * results follow.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.originV2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

/**
 * BLE 扫描：扫描指定毫秒后自动停止并回调 onComplete；同一时间只有一次扫描
 */
public class BluetoothLeSearcher {

    public interface OnScanCallback {
        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onComplete();

        void onError(String message);
    }

    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Bound to the main looper, so the timeout, and with it onComplete, run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mScanning;
    private OnScanCallback mOnScanCallback;
    private Runnable mStopRunnable;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Copied to a local first because stopScanLeDevice may clear the field between the
            // check and the call.
            OnScanCallback callback = mOnScanCallback;
            if (mScanning && callback != null) {
                callback.onLeScan(device, rssi, scanRecord);
            }
        }
    };

    BluetoothLeSearcher(BluetoothAdapter bluetoothAdapter) {
        mBluetoothAdapter = bluetoothAdapter;
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * 开始扫描，millis 毫秒后停止；蓝牙没开时回调 onError
     */
    public void scanLeDevice(int millis, final OnScanCallback callback) {
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            callback.onError("bluetooth is not open");
            return;
        }
        mOnScanCallback = callback;
        mStopRunnable = new Runnable() {
            @Override
            public void run() {
                stopScanLeDevice();
                callback.onComplete();
            }
        };
        // e.g. millis 5000 stops the scan after 5 s and then calls onComplete.
        mHandler.postDelayed(mStopRunnable, millis);
        // Set before startLeScan so the first results are not dropped by the check in the scan
        // callback.
        mScanning = true;
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    /**
     * 停止扫描；提前停止的扫描不再回调 onComplete
     */
    public void stopScanLeDevice() {
        if (mStopRunnable != null) {
            mHandler.removeCallbacks(mStopRunnable);
            mStopRunnable = null;
        }
        // A second stop does not call stopLeScan again, because the flag is already cleared.
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mOnScanCallback = null;
    }
}
