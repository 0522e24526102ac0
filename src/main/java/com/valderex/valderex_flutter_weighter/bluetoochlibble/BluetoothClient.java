/*
 * Declares the BLE operations a client offers: turning the adapter on and off, scanning either as
 * an observable of devices or into a caller's set, stopping a scan, connecting and disconnecting
 * by MAC, writes and notification registration as observables, and cleaning one device's connector
 * or every device's connector.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble;

import com.valderex.valderex_flutter_weighter.bluetoochlibble.bean.BLEDevice;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.callback.BaseResultCallback;

import io.reactivex.Observable;

import java.util.Set;
import java.util.UUID;

public interface BluetoothClient {
    void openBluetooth();

    void closeBluetooth();

    Observable<BLEDevice> search(int time, boolean cancel);
    void searchDevices(int millis, boolean cancel, Set<BLEDevice> set);

    void stopSearch();

    Observable<String> connect(String mac);

    void disconnect(String mac);

    Observable<String> write(String mac, UUID service, UUID character, byte[] value);

    Observable<String> registerNotify(String mac, UUID service, UUID character, BaseResultCallback<byte[]> callback);

    Observable<String> unRegisterNotify(String mac, UUID service, UUID character);

    void clean(String mac);

    void cleanAll();
}
