/*
 * Message-only BluetoothException subtype for a search conflict.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.exception;

public class BluetoothSearchConflictException extends BluetoothException {
    public BluetoothSearchConflictException(final String message) {
        super(message);
    }
}
