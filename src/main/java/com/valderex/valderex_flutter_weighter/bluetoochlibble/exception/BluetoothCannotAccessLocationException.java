/*
 * BluetoothException subtype for location access failures, carrying only a message.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.exception;

public class BluetoothCannotAccessLocationException extends BluetoothException {
    public BluetoothCannotAccessLocationException(final String message) {
        super(message);
    }
}
