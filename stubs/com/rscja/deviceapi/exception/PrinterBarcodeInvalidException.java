// Stand-in for the handheld's device SDK (not served anywhere): Printer rejects a barcode's
// length or data with it.
package com.rscja.deviceapi.exception;

public class PrinterBarcodeInvalidException extends Exception {
    public PrinterBarcodeInvalidException(String message) {
        super(message);
    }
}
