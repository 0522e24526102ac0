/*
 * Checked base exception for the Bluetooth errors, carrying only a message.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.exception;

public class BluetoothException extends Exception {
    public BluetoothException(final String message) {
        super(message);
    }
}
