/*
 * Message-only subtype of BluetoothException for the not-open case.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.exception;

public class BluetoothNotOpenException extends BluetoothException {
    public BluetoothNotOpenException(final String message) {
        super(message);
    }
}
