/*
 * Write-failure exception keeping the device MAC passed in alongside the message.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.exception;

public class BluetoothWriteExceptionWithMac extends BluetoothExceptionWithMac {
    public BluetoothWriteExceptionWithMac(final String message, final String mac) {
        super(message, mac);
    }
}
