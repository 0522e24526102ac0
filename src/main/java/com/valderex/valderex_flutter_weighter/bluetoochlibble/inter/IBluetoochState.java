package com.valderex.valderex_flutter_weighter.bluetoochlibble.inter;

/**
 * Receives a state code together with its message.
 */
public interface IBluetoochState {

    /**
     * 回调状态码及信息
     * @param state
     * @param msg
     */
    void callbackState(int state, String msg);
}
