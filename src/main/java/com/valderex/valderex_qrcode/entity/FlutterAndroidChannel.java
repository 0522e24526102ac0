/*
 * Plain holder pairing a numeric code and message with the name of the method they belong to.
 */
package com.valderex.valderex_qrcode.entity;

public class FlutterAndroidChannel {
    public int code;
    public String msg;
    public String methodName;

    public FlutterAndroidChannel(int code, String msg, String methodName) {
        this.code = code;
        this.msg = msg;
        this.methodName = methodName;
    }


}
