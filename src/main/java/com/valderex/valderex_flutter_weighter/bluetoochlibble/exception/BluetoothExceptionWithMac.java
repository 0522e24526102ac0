/*
 * Base for Bluetooth exceptions tied to one device: stores the given MAC string, readable through
 * getMac, next to the message.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.exception;

public class BluetoothExceptionWithMac extends BluetoothException {

    String mac;

    public String getMac() {
        return mac;
    }

    public BluetoothExceptionWithMac(final String message, final String mac) {
        super(message);
        this.mac = mac;
    }
}
