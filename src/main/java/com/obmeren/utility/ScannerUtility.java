/*
 * Presents one IScanner entry point that forwards calls to one of two scanner implementations,
 * chosen once by the device's Android API level. A lazily created singleton fetches both
 * implementations in its constructor, keeps them, and stores the chosen one as the delegate that
 * most interface methods call straight through to. Three methods skip that choice and always go to
 * the new-action implementation, so both implementations stay in use even when the old one is
 * selected. Callers must go through getScannerInerface, because the constructor is private.
 */
package com.obmeren.utility;

import android.content.Context;
import android.os.Build;

import com.obmeren.IScanner;

public class ScannerUtility implements IScanner {

    /**
     * Volatile so that the double-checked locking in getScannerInerface publishes a fully
     * constructed instance to other threads; without it, a thread could see a non-null reference
     * before the constructor's field writes are visible.
     */
    private static volatile ScannerUtility scannerInerface;

    /**
     * Both implementations are kept for the singleton's lifetime because setUHFMode,
     * setBarcodeContinuousMode and enableBlockScankey call the new one directly, whatever delegate
     * was selected.
     */
    private IScanner oldActionUtility;
    private IScanner newActionUtility;

    /**
     * The delegate chosen in the constructor; nothing reassigns it afterwards, so the routing
     * decision cannot change while the process runs.
     */
    private IScanner iScanner;

    /**
     * Reached only through getScannerInerface, which calls it at most once; both helper getters
     * are called before the choice, even though only one result becomes the delegate.
     */
    private ScannerUtility() {
        oldActionUtility = ScannerOldActionUtility.getScannerInerface();
        newActionUtility = ScannerNewActionUtility.getScannerInerface();
        iScanner = null;

        // For example, on API level 28 the delegate is the new-action implementation, and on API
        // level 27 or 29 it is the old-action one.
        if (isNewScanner()) {
            iScanner = newActionUtility;
        } else {
            iScanner = oldActionUtility;
        }
    }

    /**
     * The first null check avoids taking the lock once the instance exists; the second check, made
     * inside the class lock, stops two threads that both passed the first check from each creating
     * an instance.
     */
    public static ScannerUtility getScannerInerface() {
        if (scannerInerface == null) {
            synchronized (ScannerUtility.class) {
                if (scannerInerface == null) {
                    scannerInerface = new ScannerUtility();
                }
            }
        }
        return scannerInerface;
    }


    @Override
    public void Open(final Context context) {
        // Like the other overrides up to setParam_zebra, this passes its arguments unchanged to
        // the selected delegate and adds no checks, so how null or out-of-range values are handled
        // depends entirely on that delegate.
        iScanner.Open(context);
    }

    @Override
    public void Close(Context context) {
        iScanner.Close(context);
    }

    @Override
    public void enableFunction(Context context, int data) {
        iScanner.enableFunction(context, data);
    }

    @Override
    public void disableFunction(Context context, int data) {
        iScanner.disableFunction(context, data);
    }

    /**
     * 一键开启  RFID条码一起扫描
     *
     * @param mContext 上下文
     * @param data     触发方式
     */
    @Override
    public void startScan(Context mContext, int data) {
        iScanner.startScan(mContext, data);
    }

    /**
     * 一键关闭  RFID条码一起扫描
     *
     * @param mContext 上下文
     * @param data     触发方式
     */
    @Override
    public void stopScan(Context mContext, int data) {
        iScanner.stopScan(mContext, data);
    }

    /**
     * 是否启用成功扫描音
     *
     * @param context 上下文
     * @param enable  启动标志
     */
    @Override
    public void enablePlaySuccessSound(Context context, boolean enable) {
        iScanner.enablePlaySuccessSound(context, enable);
    }

    /**
     * 是否启用扫描失败声音提示功能
     *
     * @param context 上下文
     * @param enable  启动标志
     */
    @Override
    public void enablePlayFailureSound(Context context, boolean enable) {
        iScanner.enablePlayFailureSound(context, enable);
    }

    /**
     * 是否启用成功扫描时震动功能
     *
     * @param context 上下文
     * @param enable  启动标志
     */
    @Override
    public void enableVibrate(Context context, boolean enable) {
        iScanner.enableVibrate(context, enable);
    }

    @Override
    public void setOutputMode(Context context, int data) {
        // This class stores none of the settings it forwards and holds no scanner configuration of
        // its own; each call simply passes the value on to the delegate.
        iScanner.setOutputMode(context, data);
    }

    @Override
    public void setBarcodeEncodingFormat(Context context, int format) {
        iScanner.setBarcodeEncodingFormat(context, format);
    }

    @Override
    public void setRFIDEncodingFormat(Context context, int format) {
        iScanner.setRFIDEncodingFormat(context, format);
    }

    @Override
    public void enableEnter(Context context, boolean enable) {
        iScanner.enableEnter(context, enable);
    }

    @Override
    public void enableTAB(Context context, boolean enable) {
        iScanner.enableTAB(context, enable);
    }

    @Override
    public void setSuffix(Context context, String suffixString) {
        iScanner.setSuffix(context, suffixString);
    }

    @Override
    public void setPrefix(Context context, String prefixString) {
        iScanner.setPrefix(context, prefixString);
    }

    @Override
    public void interceptTrimLeft(Context context, int size) {
        iScanner.interceptTrimLeft(context, size);
    }

    @Override
    public void interceptTrimRight(Context context, int size) {
        iScanner.interceptTrimRight(context, size);
    }

    @Override
    public void setScanOutTime(Context context, int seconds) {
        iScanner.setScanOutTime(context, seconds);
    }

    @Override
    public void filterCharacter(Context context, String charList) {
        iScanner.filterCharacter(context, charList);
    }

    @Override
    public void setContinuousScanRFID(Context context, boolean enableRfidContinueLoop) {
        iScanner.setContinuousScanRFID(context, enableRfidContinueLoop);
    }

    @Override
    public void setContinuousScanIntervalTimeRFID(Context context, int seconds) {
        iScanner.setContinuousScanIntervalTimeRFID(context, seconds);
    }

    @Override
    public void setContinuousScanTimeOutRFID(Context context, int seconds) {
        iScanner.setContinuousScanTimeOutRFID(context, seconds);
    }

    @Override
    public void setUHFPower(Context context, int level) {
        iScanner.setUHFPower(context, level);
    }


    /**
     * 设置是否连续扫描
     *
     * @param context 上下文
     * @param enable  启动标志
     */
    @Override
    public void setContinuousScan(Context context, boolean enable) {
        iScanner.setContinuousScan(context, enable);
    }

    /**
     * 设置连续扫描时间间隔
     *
     * @param context 上下文
     * @param time    时间间隔
     */
    @Override
    public void setContinuousScanIntervalTime(Context context, int time) {
        iScanner.setContinuousScanIntervalTime(context, time);
    }

    /**
     * 设置连续扫描超时时间
     *
     * @param context 上下文
     * @param time    超时时间
     */
    @Override
    public void setContinuousScanTimeOut(Context context, int time) {
        iScanner.setContinuousScanTimeOut(context, time);
    }

    @Override
    public void resetScan(Context context) {
        iScanner.resetScan(context);
    }

    @Override
    public void setScanKey(Context context, int key, int[] list) {
        // The array reference is handed on as it is, not copied here.
        iScanner.setScanKey(context, key, list);
    }

    @Override
    public void setScanFailureBroadcast(Context context, boolean enable) {
        iScanner.setScanFailureBroadcast(context, enable);
    }

    @Override
    public void setScanResultBroadcast(Context context, String action, String extra) {
        iScanner.setScanResultBroadcast(context, action, extra);
    }

    @Override
    public void setScanResultBroadcastRFID(Context context, String action, String extra) {
        iScanner.setScanResultBroadcastRFID(context, action, extra);
    }

    @Override
    public void setGroupSeparator(Context context, boolean enable) {
        iScanner.setGroupSeparator(context, enable);
    }

    @Override
    public void setReleaseScan(Context context, boolean enableTrigger) {
        iScanner.setReleaseScan(context, enableTrigger);
    }

    @Override
    public void enableAuxiliaryLight(Context context, boolean enableAuxiliaryLight) {
        iScanner.enableAuxiliaryLight(context, enableAuxiliaryLight);
    }

    @Override
    public void enableBarcodeNotRepeat(Context context, boolean notRepeat) {
        iScanner.enableBarcodeNotRepeat(context, notRepeat);
    }

    @Override
    public void setParam_zebra(Context context, int param, int value) {
        iScanner.setParam_zebra(context, param, value);
    }

    /**
     * 设置 UHF 读取模式（始终交给新版扫描服务处理）
     *
     * @param context 上下文
     * @param mode    设置 UHF 读取模式
     */
    @Override
    public void setUHFMode(Context context, int mode) {
        // Calls newActionUtility rather than iScanner, so on devices where the old implementation
        // is selected, this setting still reaches the new one while the other settings go to the
        // old one.
        newActionUtility.setUHFMode(context, mode);
    }

    /**
     * 设置条码持续扫码模式（始终交给新版扫描服务处理）
     *
     * @param context 上下文
     * @param mode    设置条码持续扫码模式
     */
    @Override
    public void setBarcodeContinuousMode(Context context, int mode) {
        newActionUtility.setBarcodeContinuousMode(context, mode);
    }

    /**
     * 设置是否屏蔽扫描键（始终交给新版扫描服务处理）
     *
     * @param mContext 上下文
     * @param close    是否屏蔽
     */
    @Override
    public void enableBlockScankey(Context mContext, boolean close) {
        newActionUtility.enableBlockScankey(mContext, close);
    }

    /**
     * Uses exact equality, not a range test: only API level 28 selects the new implementation, so
     * both older and newer Android releases fall back to the old one. The check runs only during
     * the single construction, so its result fixes the routing for the process.
     */
    private static boolean isNewScanner() {
        int deviceSdk = Build.VERSION.SDK_INT;
        if (deviceSdk == 28) {
            return true;
        }
        return false;
    }
}
