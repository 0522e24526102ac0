// Stand-in for the handheld's scan-service SDK (not to be had here): its settings interface, exactly the
// methods ScannerUtility overrides; the backends in stubs/com/obmeren/utility implement it.
package com.obmeren;

import android.content.Context;

/**
 * The device's scan service settings, served by the old and the new scan-service backends.
 */
public interface IScanner {
    void Open(Context context);

    void Close(Context context);

    void enableFunction(Context context, int data);

    void disableFunction(Context context, int data);

    void startScan(Context mContext, int data);

    void stopScan(Context mContext, int data);

    void enablePlaySuccessSound(Context context, boolean enable);

    void enablePlayFailureSound(Context context, boolean enable);

    void enableVibrate(Context context, boolean enable);

    void setOutputMode(Context context, int data);

    void setBarcodeEncodingFormat(Context context, int format);

    void setRFIDEncodingFormat(Context context, int format);

    void enableEnter(Context context, boolean enable);

    void enableTAB(Context context, boolean enable);

    void setSuffix(Context context, String suffixString);

    void setPrefix(Context context, String prefixString);

    void interceptTrimLeft(Context context, int size);

    void interceptTrimRight(Context context, int size);

    void setScanOutTime(Context context, int seconds);

    void filterCharacter(Context context, String charList);

    void setContinuousScanRFID(Context context, boolean enableRfidContinueLoop);

    void setContinuousScanIntervalTimeRFID(Context context, int seconds);

    void setContinuousScanTimeOutRFID(Context context, int seconds);

    void setUHFPower(Context context, int level);

    void setContinuousScan(Context context, boolean enable);

    void setContinuousScanIntervalTime(Context context, int time);

    void setContinuousScanTimeOut(Context context, int time);

    void resetScan(Context context);

    void setScanKey(Context context, int key, int[] list);

    void setScanFailureBroadcast(Context context, boolean enable);

    void setScanResultBroadcast(Context context, String action, String extra);

    void setScanResultBroadcastRFID(Context context, String action, String extra);

    void setGroupSeparator(Context context, boolean enable);

    void setReleaseScan(Context context, boolean enableTrigger);

    void enableAuxiliaryLight(Context context, boolean enableAuxiliaryLight);

    void enableBarcodeNotRepeat(Context context, boolean notRepeat);

    void setParam_zebra(Context context, int param, int value);

    void setUHFMode(Context context, int mode);

    void setBarcodeContinuousMode(Context context, int mode);

    void enableBlockScankey(Context mContext, boolean close);
}
