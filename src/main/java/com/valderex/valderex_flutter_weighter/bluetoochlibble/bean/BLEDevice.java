/*
 * Holds a scanned device's name, MAC and signal strength, with equality and hash taken from the
 * MAC alone, so sets and maps keep one entry per device.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.bean;

/**
 * 扫描到的蓝牙设备：名称、MAC、信号强度；两个设备 MAC 相同即视为同一设备
 */
public class BLEDevice {

    private String deviceName;
    private String mac;
    private int rssi;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BLEDevice)) {
            return false;
        }
        BLEDevice other = (BLEDevice) o;
        // Name and RSSI are ignored, e.g. the same MAC seen at -60 and at -70 is one device; two
        // null MACs are equal.
        return mac == null ? other.mac == null : mac.equals(other.mac);
    }

    @Override
    public int hashCode() {
        // A null MAC hashes to 0, which matches equals treating null MACs as equal.
        return mac == null ? 0 : mac.hashCode();
    }
}
