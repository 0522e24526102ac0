// Stand-in for the handheld's device SDK (not served anywhere): its UHF reader on a serial port,
// over DeviceAPI (the simulated device). Called members only, plus init, which opens the reader
// that free closes, and startInventoryTag / stopInventory, which run the continuous inventory
// that readTagFromBuffer reads.
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.utility.StringUtility;

import java.util.Arrays;
import java.util.Locale;

public class RFIDWithUHFUART extends Device {
    protected DeviceConfiguration config;

    protected RFIDWithUHFUART() throws ConfigurationException {
        config = DeviceConfiguration.builderUHFConfiguration();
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

    /** Reads EPC only (no USER words). */
    public synchronized boolean setEPCMode() {
        return getDeviceAPI().UHFSetEPCUserMode((char) 0, 0, 0, 0) == 0;
    }

    public synchronized UHFTAGInfo inventorySingleTag() {
        return parse(getDeviceAPI().UHFInventorySingleEPCTIDUSER());
    }

    public boolean startInventoryTag() {
        return getDeviceAPI().UHFStartInventory() == 0;
    }

    public boolean stopInventory() {
        return getDeviceAPI().UHFStopInventory() == 0;
    }

    public synchronized UHFTAGInfo readTagFromBuffer() {
        char[] data = new char[512];
        return getDeviceAPI().UHFGetReceived_EX2(data) == -1 ? null : parse(data);
    }

    /** A reader's reply (laid out as DeviceAPI's) to a tag with PC, EPC, USER, RSSI and antenna. */
    static UHFTAGInfo parse(char[] data) {
        if (data == null || data[0] != 0) {
            return null;
        }
        int userLenIndex = 3 + data[2];
        int rssiIndex = userLenIndex + 1 + data[userLenIndex];
        UHFTAGInfo info = new UHFTAGInfo();
        info.setPc(hex(data, 3, 5));
        info.setEPC(hex(data, 5, userLenIndex));
        info.setUser(hex(data, userLenIndex + 1, rssiIndex));
        int rssi = (data[rssiIndex] << 8) | data[rssiIndex + 1];
        info.setRssi(String.format(Locale.ROOT, "%.2f", (rssi - 0xFFFF) / 10.0F));
        info.setAnt(String.valueOf((data[rssiIndex + 3] << 8) | data[rssiIndex + 2]));
        return info;
    }

    private static String hex(char[] data, int from, int to) {
        return StringUtility.chars2HexString(Arrays.copyOfRange(data, from, to), to - from);
    }

    /** The EPC of a UII (PC + EPC): the PC's top 5 bits give the EPC's length in words. */
    static String epcOfUii(String uii) {
        int words = Integer.parseInt(uii.substring(0, 4), 16) >> 11;
        return uii.substring(4, Math.min(uii.length(), 4 + words * 4));
    }
}
