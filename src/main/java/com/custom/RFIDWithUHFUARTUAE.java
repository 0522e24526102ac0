/*
 * Provides one shared UHF RFID reader with an extra mode in which tag reads return EPC plus
 * tamper-alarm data through UHFCustomAPI. A flag records whether that mode is active:
 * setEPCAndTamperAlarmMode sets it on success, while setEPCMode on success and free clear it.
 * readTagFromBuffer and inventorySingleTag check the flag to send each read either to the custom
 * API or to the base reader.
 */
package com.custom;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.UHFCustomAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

public class RFIDWithUHFUARTUAE extends RFIDWithUHFUART {
    private static final String TAG = StringUtility.TAG + "UHFUARTUAE";
    private boolean isEPCAndTamperAlarmMode = false;
    private static RFIDWithUHFUARTUAE single = null;

    public static RFIDWithUHFUART getInstance() throws ConfigurationException {
        return getInstance_2();
    }

    /**
     * If the constructor throws ConfigurationException, the exception reaches the caller and
     * single stays null, so the next call tries again.
     */
    public static synchronized RFIDWithUHFUARTUAE getInstance_2() throws ConfigurationException {
        if (single == null) {
            synchronized (RFIDWithUHFUARTUAE.class) {
                if (single == null) {
                    single = new RFIDWithUHFUARTUAE();
                }
            }
        }
        return single;
    }
    protected RFIDWithUHFUARTUAE() throws ConfigurationException {
        super();
    }

    public synchronized boolean setEPCAndTamperAlarmMode() {
        if (UHFCustomAPI.getInstance().setEPCAndTamperAlarm()) {
            // The flag is set only after the custom API accepts the mode; a failure leaves the
            // previous mode in place.
            this.isEPCAndTamperAlarmMode = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean setEPCMode() {
        if (super.setEPCMode()) {
            // Cleared only when the base call succeeds, so a failed switch keeps tamper-alarm
            // reads active.
            isEPCAndTamperAlarmMode = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean free() {
        // Cleared before the base free, so reads after reopening use the base path until the mode
        // is set again.
        isEPCAndTamperAlarmMode = false;
        return super.free();
    }

    @Override
    public synchronized UHFTAGInfo readTagFromBuffer() {
        if (this.isEPCAndTamperAlarmMode) {
            // Passes false here and true in inventorySingleTag; the same custom call serves both
            // read paths.
            return UHFCustomAPI.getInstance().readTagEPCAndTamperAlarm(false);
        } else {
            return super.readTagFromBuffer();
        }
    }

    @Override
    public synchronized UHFTAGInfo inventorySingleTag() {
        if (this.isEPCAndTamperAlarmMode) {
            return UHFCustomAPI.getInstance().readTagEPCAndTamperAlarm(true);
        } else {
            return super.inventorySingleTag();
        }
    }
}
