// Stand-in for the handheld's soft barcode decoder SDK (com.zebra.adc.decoder), which is not served
// anywhere this build reaches: only the members the app calls. A run places a barcode in front of the
// simulated scanner (placeBarcode); scan() decodes it after a short decode time on the decoder's own
// thread and answers through the scan callbacks with its bytes, or with a failed decode (length -1)
// when nothing is placed or the scan is stopped.
package com.zebra.adc.decoder;

import android.content.Context;

import java.nio.charset.StandardCharsets;

public class Barcode2DWithSoft {
    /** How long the simulated decoder looks before it answers. */
    static final long DECODE_MILLIS = 100;

    private static volatile String placed;

    private volatile boolean opened;
    private volatile BarcodeScanCallback barcodeScanCallback;
    private volatile ScanCallback scanCallback;
    private Thread decoding;

    public interface BarcodeScanCallback {
        void onScanComplete(int symbology, int length, byte[] data);
    }

    public interface ScanCallback {
        void onScanComplete(int symbology, int length, byte[] data);
    }

    /** Puts a barcode in front of the scanner. */
    public static void placeBarcode(String barcode) {
        placed = barcode;
    }

    /** Takes the barcode away: a scan then fails to decode. */
    public static void removeBarcode() {
        placed = null;
    }

    protected Barcode2DWithSoft() {
    }

    public synchronized boolean open(Context context) {
        opened = true;
        return true;
    }

    public synchronized boolean close() {
        stopScan();
        boolean wasOpen = opened;
        opened = false;
        return wasOpen;
    }

    public void setScanCallback2(BarcodeScanCallback callback) {
        barcodeScanCallback = callback;
    }

    public void setScanCallback(ScanCallback callback) {
        scanCallback = callback;
    }

    /** Starts one decode; returns at once, the answer comes through the callbacks. */
    public synchronized boolean scan() {
        if (!opened) {
            return false;
        }
        decoding = new Thread(() -> {
            String barcode;
            try {
                Thread.sleep(DECODE_MILLIS);
                barcode = placed;
            } catch (InterruptedException e) {
                barcode = null;
            }
            byte[] data = barcode == null ? new byte[0] : barcode.getBytes(StandardCharsets.UTF_8);
            int length = barcode == null ? -1 : data.length;
            // the symbology is not simulated: 0
            BarcodeScanCallback callback2 = barcodeScanCallback;
            if (callback2 != null) {
                callback2.onScanComplete(0, length, data);
            }
            ScanCallback callback = scanCallback;
            if (callback != null) {
                callback.onScanComplete(0, length, data);
            }
        }, "Barcode2DWithSoft-decode");
        decoding.start();
        return true;
    }

    /** Stops a running decode, which then answers as a failed decode. */
    public synchronized void stopScan() {
        if (decoding != null) {
            decoding.interrupt();
            decoding = null;
        }
    }
}
