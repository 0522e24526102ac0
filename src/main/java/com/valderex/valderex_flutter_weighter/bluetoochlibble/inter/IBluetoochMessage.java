/*
 * Single-method callback that passes a text message to the implementer.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.inter;

public interface IBluetoochMessage {

    /**
     * msg测试信息,不用获取
     *
     * @param msg
     */
    void callbackState(String msg);
}
