/*
 * Wraps the soft barcode decoder as one shared instance and turns its asynchronous decode callback
 * into a blocking call. startScan clears the stored barcode, marks scanning, starts the decoder
 * and then waits on a shared lock for up to 10 seconds. The callback registered in open stores the
 * decoded text and wakes the waiter. open must succeed before scanning, because open is the only
 * place the callbacks are attached; close clears the scanning flag.
 */
package com.custom;

import android.content.Context;
import android.util.Log;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import java.util.concurrent.atomic.AtomicBoolean;

public class Barcode2DSoftHuace extends Barcode2DWithSoft {
    private static String TAG = "Barcode2DSoftToHuace";
    /**
     * Gates every Log.i call in this class except the one for the -3 status; with false those logs
     * stay silent.
     */
    private static boolean debug = false;
    private static Barcode2DSoftHuace single = null;
    /**
     * Set true by startScan and false by close or by a completed decode; the -3 status leaves it
     * unchanged. isScaning reads it.
     */
    private AtomicBoolean scaning = new AtomicBoolean(false);
    private Barcode2DScanCallback2 barcode2DScanCallback2 = new Barcode2DScanCallback2();
    private Barcode2DScanCallback barcode2DScanCallback = new Barcode2DScanCallback();
    /**
     * Monitor that pairs the timed wait in waitScanResult with the notifyAll in notifyScanResult.
     */
    private Object objectLock = new Object();
    /**
     * Last decoded text; startScan resets it to "", so a timeout or an empty decode returns "".
     */
    private String barcode = "";

    /**
     * Returns the same object as getInstance_2, typed as the base decoder class.
     */
    public static Barcode2DWithSoft getInstance() {
        return getInstance_2();
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static synchronized Barcode2DSoftHuace getInstance_2() {
        if (single == null) {
            synchronized (Barcode2DSoftHuace.class) {
                if (single == null) {
                    single = new Barcode2DSoftHuace();
                }
            }
        }
        return single;
    }

    @Override
    public synchronized boolean open(Context context) {
        boolean ret = super.open(context);
        if(ret){
            // Attached only when the base open succeeds; without them, no decode result ever
            // reaches notifyScanResult.
            setScanCallback2(barcode2DScanCallback2);
            setScanCallback(barcode2DScanCallback);
        }
        return ret;
    }

    @Override
    public synchronized boolean close() {
        boolean ret = super.close();
        scaning.set(false);
        return ret;
    }

    /**
     * 启动扫描，会阻塞扫码的结果返回
     * @return 扫码结果
     */
    public String startScan() {
        scaning.set(true);
        // Cleared before scanning so the previous scan's text is not returned if this one times
        // out.
        this.setBarcodeData("");
        super.scan();
        // Blocks the calling thread. If the callback fires before the wait starts, the notify is
        // missed, but the stored barcode is still read once the 10 s timeout ends.
        return waitScanResult();
    }

    /**
     * 结束扫码
     */
    @Override
    public void stopScan() {
        super.stopScan();
    }

    /**
     * 当前是否在扫码中
     *
     * @return 是否正在扫码
     */
    public boolean isScaning() {
        return scaning.get();
    }

    /**
     * 等待扫码结果
     *
     * @return 二维码
     */
    private String waitScanResult() {
        synchronized (objectLock) {
            try {
                // Returns on notifyAll, on the 10000 ms timeout or on a spurious wakeup; in each
                // case the current barcode is returned.
                objectLock.wait(10000);
                return getBarcodeData();
            } catch (InterruptedException e) {
                // On interrupt the flag is set again for the caller, and "" is returned.
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }
        return "";
    }

    /**
     * 通知扫码结果
     */
    private void notifyScanResult() {
        synchronized (objectLock) {
            if (debug) {
                Log.i(TAG, "notifyScanResult");
            }
            // Wakes every thread waiting in waitScanResult, not just one.
            objectLock.notifyAll();
        }
    }

    private void setBarcodeData(String barcode) {
        if (debug) {
            Log.i(TAG, "setBarcodeData barcode=" + barcode);
        }
        this.barcode = barcode;
    }

    private String getBarcodeData() {
        if (debug) {
            Log.i(TAG, "getBarcodeData barcode=" + barcode);
        }
        return this.barcode;
    }

    private class Barcode2DScanCallback2 implements BarcodeScanCallback {
        @Override
        public void onScanComplete(int symbology, int length, byte[] bytes) {
            if (debug) {
                Log.i(TAG, "onScanComplete length=" + length);
            }
            // For -3, nothing is stored, the waiter is not woken and the scanning flag stays true,
            // so a later completion ends the scan.
            if (length == -3) {
                Log.i(TAG, "onDecodeComplete() DECODE_STATUS_MULTI_DEC_COUNT ");
            } else {
                // Any other length below 1 still wakes the waiter, with barcode left as "", so
                // startScan returns "".
                if (length >= 1) {
                    // Only the first length bytes are used, decoded with the platform default
                    // charset.
                    Barcode2DSoftHuace.this.setBarcodeData(new String(bytes, 0, length));
                }
                notifyScanResult();
                scaning.set(false);
            }
        }
    }

    /**
     * Attached through setScanCallback in open, but it ignores every result; results flow only
     * through Barcode2DScanCallback2.
     */
    private class Barcode2DScanCallback implements ScanCallback {

        @Override
        public void onScanComplete(int symbology, int length, byte[] bytes) {

        }
    }
}
