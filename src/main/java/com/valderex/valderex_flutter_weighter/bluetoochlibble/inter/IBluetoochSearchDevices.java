/*
 * Single-method callback that hands scan results over as one string.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.inter;

public interface IBluetoochSearchDevices {

    /**
     * 搜索蓝牙扫描到的mac数组
     * @param msg
     */
    void callbackState(String msg);
}
