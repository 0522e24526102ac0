// Stand-in for the device's scan service (not on this machine), shared by the two scan-service
// backends: each IScanner call goes to the service as one broadcast of the backend's action with the
// extras "method" (the call's name) and "arg0", "arg1"... (its arguments after the context). No
// service listens here; a run registers a receiver for the action to see what reached it.
package com.obmeren.utility;

import android.content.Context;
import android.content.Intent;

import com.obmeren.IScanner;

import java.io.Serializable;

abstract class ScanServiceBroadcast implements IScanner {
    private final String action;

    ScanServiceBroadcast(String action) {
        this.action = action;
    }

    private void send(Context context, String method, Serializable... args) {
        Intent intent = new Intent(action).putExtra("method", method);
        for (int i = 0; i < args.length; i++) {
            intent.putExtra("arg" + i, args[i]);
        }
        context.sendBroadcast(intent);
    }

    @Override
    public void Open(Context context) {
        send(context, "Open");
    }

    @Override
    public void Close(Context context) {
        send(context, "Close");
    }

    @Override
    public void enableFunction(Context context, int data) {
        send(context, "enableFunction", data);
    }

    @Override
    public void disableFunction(Context context, int data) {
        send(context, "disableFunction", data);
    }

    @Override
    public void startScan(Context mContext, int data) {
        send(mContext, "startScan", data);
    }

    @Override
    public void stopScan(Context mContext, int data) {
        send(mContext, "stopScan", data);
    }

    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        send(context, "enablePlaySuccessSound", enable);
    }

    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        send(context, "enablePlayFailureSound", enable);
    }

    @Override
    public void enableVibrate(Context context, boolean enable) {
        send(context, "enableVibrate", enable);
    }

    @Override
    public void setOutputMode(Context context, int data) {
        send(context, "setOutputMode", data);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        send(context, "setBarcodeEncodingFormat", format);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        send(context, "setRFIDEncodingFormat", format);
    }

    @Override
    public void enableEnter(Context context, boolean enable) {
        send(context, "enableEnter", enable);
    }

    @Override
    public void enableTAB(Context context, boolean enable) {
        send(context, "enableTAB", enable);
    }

    @Override
    public void setSuffix(Context context, String suffixString) {
        send(context, "setSuffix", suffixString);
    }

    @Override
    public void setPrefix(Context context, String prefixString) {
        send(context, "setPrefix", prefixString);
    }

    @Override
    public void interceptTrimLeft(Context context, int size) {
        send(context, "interceptTrimLeft", size);
    }

    @Override
    public void interceptTrimRight(Context context, int size) {
        send(context, "interceptTrimRight", size);
    }

    @Override
    public void setScanOutTime(Context context, int seconds) {
        send(context, "setScanOutTime", seconds);
    }

    @Override
    public void filterCharacter(Context context, String charList) {
        send(context, "filterCharacter", charList);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean enableRfidContinueLoop) {
        send(context, "setContinuousScanRFID", enableRfidContinueLoop);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int seconds) {
        send(context, "setContinuousScanIntervalTimeRFID", seconds);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int seconds) {
        send(context, "setContinuousScanTimeOutRFID", seconds);
    }

    @Override
    public void setUHFPower(Context context, int level) {
        send(context, "setUHFPower", level);
    }

    @Override
    public void setContinuousScan(Context context, boolean enable) {
        send(context, "setContinuousScan", enable);
    }

    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        send(context, "setContinuousScanIntervalTime", time);
    }

    @Override
    public void setContinuousScanTimeOut(Context context, int time) {
        send(context, "setContinuousScanTimeOut", time);
    }

    @Override
    public void resetScan(Context context) {
        send(context, "resetScan");
    }

    @Override
    public void setScanKey(Context context, int key, int[] list) {
        send(context, "setScanKey", key, list);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        send(context, "setScanFailureBroadcast", enable);
    }

    @Override
    public void setScanResultBroadcast(Context context, String action, String extra) {
        send(context, "setScanResultBroadcast", action, extra);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String action, String extra) {
        send(context, "setScanResultBroadcastRFID", action, extra);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        send(context, "setGroupSeparator", enable);
    }

    @Override
    public void setReleaseScan(Context context, boolean enableTrigger) {
        send(context, "setReleaseScan", enableTrigger);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enableAuxiliaryLight) {
        send(context, "enableAuxiliaryLight", enableAuxiliaryLight);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean notRepeat) {
        send(context, "enableBarcodeNotRepeat", notRepeat);
    }

    @Override
    public void setParam_zebra(Context context, int param, int value) {
        send(context, "setParam_zebra", param, value);
    }

    @Override
    public void setUHFMode(Context context, int mode) {
        send(context, "setUHFMode", mode);
    }

    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        send(context, "setBarcodeContinuousMode", mode);
    }

    @Override
    public void enableBlockScankey(Context mContext, boolean close) {
        send(mContext, "enableBlockScankey", close);
    }
}
