// Stand-in for the handheld's device SDK (not served anywhere): the handheld's model and, for
// each module, the device name, serial port and baud rate its driver opens. The model is the
// build's model (android.os.Build.MODEL), named as the SDK's model constants are, e.g.
// "C6000_8909"; every model has the same ports here.
package com.rscja.deviceapi;

import android.os.Build;

import com.rscja.deviceapi.exception.ConfigurationException;

public class DeviceConfiguration {
    /** Qualcomm 8909 platform */
    public static final String C6000_8909 = "C6000_8909";
    /** MTK 6735 platform */
    public static final String C6000_6735 = "C6000_6735";
    public static final String H100_6735 = "H100_6735";
    public static final String C70_6735 = "C70_6735";
    public static final String C72_6735 = "C72_6735";
    /** MTK 6763 platform */
    public static final String C70_6763 = "C70_6763";
    public static final String C71_6763 = "C71_6763";
    public static final String C72_6763 = "C72_6763";

    private final String deviceName;
    private final String uart;
    private final int baudrate;

    private DeviceConfiguration(String uart, int baudrate) {
        this.deviceName = getModel();
        this.uart = uart;
        this.baudrate = baudrate;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getUart() {
        return uart;
    }

    public int getBaudrate() {
        return baudrate;
    }

    /** The printer's port; Printer.init reopens it at 115200, so it is opened at that rate. */
    public static DeviceConfiguration builderPrinterConfiguration() throws ConfigurationException {
        return new DeviceConfiguration("/dev/ttyS1", 115200);
    }

    /** HF (ISO14443A), NFC and LF modules */
    public static DeviceConfiguration builderRFIDConfiguration() throws ConfigurationException {
        return new DeviceConfiguration("/dev/ttyS3", 115200);
    }

    public static DeviceConfiguration builder1DConfiguration() throws ConfigurationException {
        return new DeviceConfiguration("/dev/ttyS1", 9600);
    }

    public static DeviceConfiguration builderFingerprintConfiguration() throws ConfigurationException {
        return new DeviceConfiguration("/dev/ttyS2", 57600);
    }

    public static DeviceConfiguration builderUHFConfiguration() throws ConfigurationException {
        return new DeviceConfiguration("/dev/ttyS4", 115200);
    }
}
