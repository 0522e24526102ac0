/*
 * Notify-failure exception that keeps the device MAC passed in alongside the message.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.exception;

public class BluetoothNotifyExceptionWithMac extends BluetoothExceptionWithMac {
    public BluetoothNotifyExceptionWithMac(final String message, final String mac) {
        super(message, mac);
    }
}
