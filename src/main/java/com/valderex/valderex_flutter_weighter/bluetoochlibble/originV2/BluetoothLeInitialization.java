/*
 * Keeps one process-wide instance holding the device's Bluetooth adapter, a searcher made on first
 * use and a map of connectors keyed by MAC, so every caller asking for one MAC shares one
 * connection object. getInstance builds the instance from the first Context passed; later Contexts
 * are ignored until delete closes all connectors and drops the instance.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.originV2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙入口：一个进程一个实例（用第一次传入的 Context 建立），持有本机蓝牙适配器、
 * 唯一的扫描器和按 MAC 建立的连接器
 */
public class BluetoothLeInitialization {
    /**
     * Read and replaced only in the synchronized static methods, which lock on the class.
     */
    private static BluetoothLeInitialization mInstance;

    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeSearcher mBluetoothLeSearcher;
    private final Map<String, BluetoothLeConnector> mConnectors = new HashMap<>();

    private BluetoothLeInitialization(Context context) {
        mContext = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system has no Bluetooth service; initialize then returns false, and the
        // searcher and connectors report "bluetooth is not open".
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    public static synchronized BluetoothLeInitialization getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BluetoothLeInitialization(context);
        }
        return mInstance;
    }

    /**
     * 释放所有连接器并丢弃实例，下次 getInstance 重新建立
     */
    public static synchronized void delete() {
        if (mInstance != null) {
            mInstance.cleanAllConnector();
            mInstance = null;
        }
    }

    /**
     * 初始化：蓝牙没开就打开；本机没有蓝牙返回 false
     */
    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() returns whether turning the adapter on was started, so true here does not
            // mean the adapter is already on.
            return mBluetoothAdapter.enable();
        }
        return true;
    }

    public synchronized BluetoothLeSearcher getBluetoothSearcher() {
        if (mBluetoothLeSearcher == null) {
            mBluetoothLeSearcher = new BluetoothLeSearcher(mBluetoothAdapter);
        }
        return mBluetoothLeSearcher;
    }

    /**
     * 每个 MAC 一个连接器，没有就新建
     */
    public synchronized BluetoothLeConnector getBluetoothLeConnector(String mac) {
        BluetoothLeConnector connector = mConnectors.get(mac);
        if (connector == null) {
            connector = new BluetoothLeConnector(mContext, mBluetoothAdapter, mac);
            // Keyed by the exact string, so the same address in lowercase and uppercase gets two
            // connectors.
            mConnectors.put(mac, connector);
        }
        return connector;
    }

    /**
     * 断开并移除该 MAC 的连接器
     */
    public synchronized void cleanConnector(String mac) {
        BluetoothLeConnector connector = mConnectors.remove(mac);
        if (connector != null) {
            // close releases the GATT without an onDisconnect call to the connector's listener.
            connector.close();
        }
    }

    public synchronized void cleanAllConnector() {
        for (BluetoothLeConnector connector : mConnectors.values()) {
            connector.close();
        }
        // Cleared only after every connector is closed, so none keeps an open GATT.
        mConnectors.clear();
    }
}
