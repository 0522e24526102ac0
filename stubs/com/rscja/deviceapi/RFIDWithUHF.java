// Stand-in for the handheld's device SDK (not served anywhere): its UHF reader with the
// string-based API, over DeviceAPI (the simulated device).
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

public class RFIDWithUHF extends Device {
    private static RFIDWithUHF single = null;
    private final DeviceConfiguration config;

    private RFIDWithUHF() throws ConfigurationException {
        config = DeviceConfiguration.builderUHFConfiguration();
    }

    public static synchronized RFIDWithUHF getInstance() throws ConfigurationException {
        if (single == null) {
            single = new RFIDWithUHF();
        }
        return single;
    }

    public synchronized boolean init() {
        boolean ok = getDeviceAPI().UHFInit(config.getDeviceName()) == 0;
        setPowerOn(ok);
        return ok;
    }

    public synchronized boolean free() {
        setPowerOn(false);
        return getDeviceAPI().UHFFree(config.getDeviceName()) == 0;
    }

    public boolean setPower(int power) {
        return getDeviceAPI().UHFSetPower(power) == 0;
    }

    /** The UII (PC + EPC, hex) of one tag in the field, or null when there is none. */
    public String inventorySingleTag() {
        return uii(RFIDWithUHFUART.parse(getDeviceAPI().UHFInventorySingleEPCTIDUSER()));
    }

    public boolean startInventoryTag(byte flagAnti, byte initQ) {
        return getDeviceAPI().UHFStartInventory() == 0;
    }

    public boolean stopInventory() {
        return getDeviceAPI().UHFStopInventory() == 0;
    }

    /** The next tag of the running inventory as {TID (not read: ""), UII, RSSI}, or null. */
    public String[] readTagFromBuffer() {
        char[] data = new char[512];
        if (getDeviceAPI().UHFGetReceived_EX2(data) == -1) {
            return null;
        }
        UHFTAGInfo info = RFIDWithUHFUART.parse(data);
        return new String[]{"", uii(info), info.getRssi()};
    }

    public String convertUiiToEPC(String uii) {
        return RFIDWithUHFUART.epcOfUii(uii);
    }

    private static String uii(UHFTAGInfo info) {
        return info == null ? null : info.getPc() + info.getEPC();
    }
}
