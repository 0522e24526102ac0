/*
 * Drives the UHF reader singleton against DeviceAPI, whose placeUhfTag puts a tag with a user
 * bank, RSSI and antenna into the field. Each case resets the device, places tags, initialises the
 * reader and reads them back. The cases cover single reads in tamper-alarm mode and plain EPC
 * mode, buffered reads during a running inventory, and how the alarm reply's user word, RSSI and
 * antenna are parsed.
 */
package com.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rscja.deviceapi.DeviceAPI;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFIDWithUHFUARTUAETest {
    /**
     * For ALARM_BANK below: 128 zero hex digits make 32 sixteen-bit words, so the "8000" word
     * lands at index 32, which is 0x20.
     */
    private static final String EPC = "E28011700000020A1B2C3D4E";
    // the tamper alarm is word 0x20 of the user bank
    private static final String ALARM_BANK = "0".repeat(128) + "8000";

    private static UHFTAGInfo readInAlarmMode(String userBank, double rssi, int antenna) throws Exception {
        // Reset first so tags placed by an earlier call or test are gone.
        DeviceAPI.reset();
        DeviceAPI.getInstance().placeUhfTag(EPC, userBank, rssi, antenna);
        RFIDWithUHFUARTUAE uhf = RFIDWithUHFUARTUAE.getInstance_2();
        assertTrue(uhf.init());
        assertTrue(uhf.setEPCAndTamperAlarmMode());
        return uhf.inventorySingleTag();
    }

    @Test
    public void readsEpcWithTamperAlarmThenPlainEpc() throws Exception {
        UHFTAGInfo info = readInAlarmMode(ALARM_BANK, -79.9, 1);
        assertEquals(EPC, info.getEPC());
        // The PC word 3000 has a length field of 6 words, matching the 12-byte EPC.
        assertEquals("3000", info.getPc());
        assertEquals("8000", info.getUser());
        // RSSI is formatted with two decimals, so -79.9 becomes "-79.90".
        assertEquals("-79.90", info.getRssi());
        assertEquals("1", info.getAnt());
        RFIDWithUHFUARTUAE uhf = RFIDWithUHFUARTUAE.getInstance_2();
        // There is no init here: the reader opened by readInAlarmMode is switched to plain EPC
        // mode, after which the user word comes back empty.
        assertTrue(uhf.setEPCMode());
        info = uhf.inventorySingleTag();
        assertEquals(EPC, info.getEPC());
        assertEquals("", info.getUser());
        assertTrue(uhf.free());
        // After free, a single read returns null instead of throwing.
        assertNull(uhf.inventorySingleTag());
    }

    @Test
    public void readsBufferedTagsOfTheRunningInventory() throws Exception {
        String other = "E28011700000020A1B2C3D4F";
        // Called only for its setup: a reset, the alarm-bank tag on antenna 1, and a reader
        // initialised in alarm mode.
        readInAlarmMode(ALARM_BANK, -60, 1);
        DeviceAPI.getInstance().placeUhfTag(other, "0".repeat(128) + "0000", -61, 2);
        RFIDWithUHFUARTUAE uhf = RFIDWithUHFUARTUAE.getInstance_2();
        // The buffer then yields the two tags in the order they were placed.
        assertTrue(uhf.startInventoryTag());
        UHFTAGInfo first = uhf.readTagFromBuffer();
        UHFTAGInfo second = uhf.readTagFromBuffer();
        assertEquals(EPC + "8000", first.getEPC() + first.getUser());
        assertEquals(other + "0000", second.getEPC() + second.getUser());
        assertTrue(uhf.stopInventory());
        assertNull(uhf.readTagFromBuffer());
        uhf.free();
    }

    @Test
    public void alarmReplyParsing() throws Exception {
        // no user word: RSSI follows the user length at once
        UHFTAGInfo info = readInAlarmMode("", -60.5, 1);
        assertEquals(EPC, info.getEPC());
        assertEquals("", info.getUser());
        assertEquals("-60.50", info.getRssi());
        // the antenna comes low byte first
        assertEquals("258", readInAlarmMode(ALARM_BANK, -60, 258).getAnt());
        // RSSI outside (0, 200) dB below is not a reading
        assertEquals("N/A", readInAlarmMode(ALARM_BANK, 0, 1).getRssi());
        // -200 fails just as 0 does, so both ends of the range count as no reading.
        assertEquals("N/A", readInAlarmMode(ALARM_BANK, -200, 1).getRssi());
        RFIDWithUHFUARTUAE.getInstance_2().free();
    }
}
