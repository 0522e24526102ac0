/*
 * Loads the dlksecrfid native library when the class first initializes and exposes two static
 * native functions from it.
 */
package com.garvitor.lib;

public class SecRfid {
    static {
        System.loadLibrary("dlksecrfid");
    }
    public static native byte[] dlkRfidDataCa(byte[] data,byte[] key , byte[] iv);
    public static native int dlkRfidGetVersion();
}
