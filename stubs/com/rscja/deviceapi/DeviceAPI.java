// Stand-in for the handheld's native driver (the device SDK's DeviceAPI, which binds a vendor
// library that can't be had). It is a plain simulated device: it keeps what the code sends
// (printer bytes, module bytes, the UHF reading mode, the scan LED) and answers reads from what a
// run has placed on it with the place... methods (a transit card's and a PSAM card's replies, UHF
// tags in the field, the printer's status byte, a module's replies). With nothing placed it
// answers as hardware with nothing there does: no card, no tag, no reply. A transit card keeps
// its balance (its balance reply's field): a payment answers with its placed consume reply, the
// time sent, the balance before and the amount sent written in, and takes the amount off the
// balance; an amount over the balance answers -50 (insufficient balance) and takes nothing.
// reset() gives a fresh device.
package com.rscja.deviceapi;

import com.rscja.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class DeviceAPI {
    /** What the transit card reader answers with no card on it ("请重新刷卡"). */
    public static final byte NO_CARD = -3;
    /** A UHF inventory round: each tag in the field is read once a round. */
    static final long UHF_ROUND_MS = 50;

    private static volatile DeviceAPI single = new DeviceAPI();

    public static DeviceAPI getInstance() {
        return single;
    }

    /** Takes everything off the device and powers it down. */
    public static void reset() {
        single = new DeviceAPI();
    }

    /************************ printer ************************/
    private boolean printerOpen;
    private Byte printerStatus;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /** The printer's status byte, answered to its status query (DLE EOT). */
    public synchronized void placePrinterStatus(int status) {
        printerStatus = (byte) status;
    }

    /** The bytes sent to the printer since the last call. */
    public synchronized byte[] takePrinted() {
        byte[] bytes = printed.toByteArray();
        printed.reset();
        return bytes;
    }

    public synchronized int PrinterInit(String device, String uart, int baudrate) {
        printerOpen = true;
        return 0;
    }

    public synchronized int PrinterSerialPortOpen(String device, String uart, int baudrate) {
        printerOpen = true;
        return 0;
    }

    public synchronized int PrinterFree(String device) {
        printerOpen = false;
        return 0;
    }

    public synchronized int PrinterSend(byte[] data, int len) {
        if (!printerOpen) {
            return -1;
        }
        printed.write(data, 0, len);
        return len;
    }

    /** The printer sends nothing by itself. */
    public synchronized int PrinterReceive(byte[] data, int len) {
        return printerOpen ? 0 : -1;
    }

    /** Answers the status query with the placed status byte; other queries get no answer. */
    public synchronized int PrinterSendAndReceive(byte[] send, int sendLen, byte[] recv, int recvLen) {
        if (!printerOpen) {
            return -1;
        }
        if (sendLen >= 2 && send[0] == 0x10 && send[1] == 0x04 && printerStatus != null) {
            recv[0] = printerStatus;
            return 1;
        }
        return 0;
    }

    /************************ transit card (BYL) and PSAM ************************/
    private boolean rfidOpen;
    private boolean psamOpen;
    private byte[] cardBalanceReply;
    private byte[] cardConsumeReply;
    private byte[] cardConfirmReply;
    private byte[] psamIdReply;

    /** A transit card on the reader: its replies to the balance, consume and confirm commands. */
    public synchronized void placeCard(byte[] balanceReply, byte[] consumeReply, byte[] confirmReply) {
        cardBalanceReply = balanceReply;
        cardConsumeReply = consumeReply;
        cardConfirmReply = confirmReply;
    }

    /** A PSAM card in its slot: its reply to the id query. */
    public synchronized void placePsam(byte[] idReply) {
        psamIdReply = idReply;
    }

    public synchronized int ISO14443A_init(String device, String uart, int baudrate) {
        rfidOpen = true;
        return 0;
    }

    public synchronized int ISO14443A_free(String device) {
        rfidOpen = false;
        return 0;
    }

    public synchronized int PSAM_init() {
        psamOpen = true;
        return 0;
    }

    public synchronized int PSAM_free() {
        psamOpen = false;
        return 0;
    }

    /** The card reader's port needs no setting on the simulated device. */
    public synchronized void setBYLUart(String device, String uart, int baudrate) {
    }

    private byte[] cardReply(byte[] reply) {
        return rfidOpen && reply != null ? reply.clone() : new byte[]{NO_CARD};
    }

    public synchronized byte[] CardBalance() {
        return cardReply(cardBalanceReply);
    }

    /**
     * A placed reply of another status than 0 or 1 is answered as it is. Otherwise the time goes to
     * [2..9), the balance before to [31..35) and the amount to [35..39), in hundredths big-endian.
     */
    public synchronized byte[] CardConsume(byte[] time, char[] money, String logPath, int debug) {
        byte[] reply = cardReply(cardConsumeReply);
        if (reply[0] != 0 && reply[0] != 1) {
            return reply;
        }
        long amount = 0;
        for (char c : money) {
            amount = (amount << 8) | c;
        }
        long balance = StringUtility.byteArrayTolong(Arrays.copyOfRange(cardBalanceReply, 2, 6));
        if (amount > balance) {
            return new byte[]{-50};
        }
        System.arraycopy(time, 0, reply, 2, 7);
        putHundredths(reply, 31, balance);
        putHundredths(reply, 35, amount);
        putHundredths(cardBalanceReply, 2, balance - amount);
        return reply;
    }

    private static void putHundredths(byte[] data, int at, long hundredths) {
        for (int i = 0; i < 4; i++) {
            data[at + i] = (byte) (hundredths >> (24 - 8 * i));
        }
    }

    public synchronized byte[] CardConsumeConfirm(byte[] time, char[] dealnum, char[] cardnum) {
        return cardReply(cardConfirmReply);
    }

    public synchronized byte[] getPsamId() {
        return psamOpen && psamIdReply != null ? psamIdReply.clone() : new byte[]{NO_CARD};
    }

    /** The stand-in keeps nothing about a faulty card, so there is nothing to clean. */
    public synchronized void CleanVar() {
    }

    /************************ modules and serial ports ************************/
    private String modulePort;
    private final ByteArrayOutputStream moduleSent = new ByteArrayOutputStream();
    private final LinkedList<byte[]> moduleReplies = new LinkedList<>();

    /** A module's next reply, read by the next receive. */
    public synchronized void placeModuleReply(byte[] reply) {
        moduleReplies.add(reply.clone());
    }

    /** The bytes sent to the module since the last call. */
    public synchronized byte[] takeModuleSent() {
        byte[] bytes = moduleSent.toByteArray();
        moduleSent.reset();
        return bytes;
    }

    /** Powering a module changes nothing a run can see; its port is what answers. */
    public synchronized int ModulePowerOn(String device, int module) {
        return 0;
    }

    public synchronized int ModulePowerOff(String device, int module) {
        return 0;
    }

    /** No line of the simulated device hangs on a GPIO. */
    public synchronized void ioctl_gpio(String model, int gpio, int value) {
    }

    /** Each module has its own port on the simulated device, so there is nothing to switch. */
    public synchronized int UartSwitch(String device, int cmdnumber) {
        return 0;
    }

    public synchronized int ModuleInit(String device, String uart, int baudrate, int module) {
        modulePort = uart;
        return 0;
    }

    public synchronized int ModuleInitEx(String device, String uart, int baudrate, int module, int databits,
            int stopbits, int check) {
        return ModuleInit(device, uart, baudrate, module);
    }

    public synchronized int SerailOpen(String device, String uart, int baudrate, int module, int controlFlow) {
        modulePort = uart;
        return 0;
    }

    public synchronized int OpenSerail(String uart, int baudrate, int databit, int stopbit, int parity) {
        modulePort = uart;
        return 0;
    }

    public synchronized int SerailClose(String device) {
        modulePort = null;
        return 0;
    }

    public synchronized int ModuleFree(String device) {
        modulePort = null;
        return 0;
    }

    public synchronized int ModuleSend(byte[] data, int len) {
        if (modulePort == null) {
            return -1;
        }
        moduleSent.write(data, 0, len);
        return 0;
    }

    /** The module's next reply; empty when it sent nothing. */
    public synchronized byte[] ModuleReceive() {
        byte[] reply = modulePort == null ? null : moduleReplies.poll();
        return reply == null ? new byte[0] : reply;
    }

    public synchronized byte[] ModuleReceiveEx() {
        return ModuleReceive();
    }

    public synchronized int ModuleSendAndReceive(byte[] send, int sendLen, byte[] recv, int recvLen) {
        if (ModuleSend(send, sendLen) != 0) {
            return -1;
        }
        byte[] reply = ModuleReceive();
        int len = Math.min(reply.length, recvLen);
        System.arraycopy(reply, 0, recv, 0, len);
        return len;
    }

    /************************ scan LED ************************/
    private boolean scanerLedOn;

    public synchronized boolean isScanerLedOn() {
        return scanerLedOn;
    }

    public synchronized void ScanerLed_Init(String model) {
    }

    public synchronized void ScanerLed_Free(String model) {
        scanerLedOn = false;
    }

    public synchronized void ScanerLed_On(String model) {
        scanerLedOn = true;
    }

    public synchronized void ScanerLed_Off(String model) {
        scanerLedOn = false;
    }

    /************************ UHF ************************/
    private static class Tag {
        String epc;
        String userBank;
        double rssi;
        int antenna;
    }

    private final List<Tag> field = new ArrayList<>();
    private boolean uhfOpen;
    /** 0: EPC only; otherwise EPC and userLen words of the user bank from word userAddr. */
    private char uhfMode;
    private int userAddr;
    private int userLen;
    private boolean inventory;
    private long lastRound;
    private final LinkedList<char[]> uhfBuffer = new LinkedList<>();

    /** A UHF tag in the field: its EPC and user bank (hex), RSSI in dBm and the antenna that sees it. */
    public synchronized void placeUhfTag(String epc, String userBank, double rssi, int antenna) {
        Tag tag = new Tag();
        tag.epc = epc;
        tag.userBank = userBank;
        tag.rssi = rssi;
        tag.antenna = antenna;
        field.add(tag);
    }

    public synchronized int UHFInit(String device) {
        uhfOpen = true;
        return 0;
    }

    public synchronized int UHFFree(String device) {
        uhfOpen = false;
        UHFStopInventory();
        return 0;
    }

    /** Every tag placed is in range, whatever the power. */
    public synchronized int UHFSetPower(int power) {
        return uhfOpen ? 0 : -1;
    }

    public synchronized int UHFSetEPCUserMode(char mode, int addr, int len, int save) {
        if (!uhfOpen) {
            return -1;
        }
        uhfMode = mode;
        userAddr = addr;
        userLen = len;
        return 0;
    }

    /** One tag of the field, or null when the reader is off or sees no tag. */
    public synchronized char[] UHFInventorySingleEPCTIDUSER() {
        if (!uhfOpen || field.isEmpty()) {
            return null;
        }
        return reply(field.get(0));
    }

    public synchronized int UHFStartInventory() {
        if (!uhfOpen) {
            return -1;
        }
        inventory = true;
        return 0;
    }

    public synchronized int UHFStopInventory() {
        inventory = false;
        uhfBuffer.clear();
        notifyAll();
        return uhfOpen ? 0 : -1;
    }

    /**
     * The next tag read by the running inventory into data; -1 when there is none. An empty
     * buffer waits for the next round.
     */
    public synchronized int UHFGetReceived_EX2(char[] data) {
        if (uhfBuffer.isEmpty() && inventory) {
            long wait = lastRound + UHF_ROUND_MS - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    wait(wait);
                } catch (InterruptedException e) {
                    return -1;
                }
            }
            if (inventory && uhfBuffer.isEmpty()) {
                for (Tag tag : field) {
                    uhfBuffer.add(reply(tag));
                }
                lastRound = System.currentTimeMillis();
            }
        }
        char[] reply = uhfBuffer.poll();
        if (reply == null) {
            return -1;
        }
        System.arraycopy(reply, 0, data, 0, reply.length);
        return reply.length;
    }

    /**
     * A tag's reply: status 0, length of what follows, PC+EPC length, PC (EPC words in its top 5
     * bits), EPC, USER length, USER, RSSI (0xFFFF less tenths of -dBm), antenna (low byte first).
     */
    private char[] reply(Tag tag) {
        byte[] epc = StringUtility.hexString2Bytes(tag.epc);
        byte[] bank = StringUtility.hexString2Bytes(tag.userBank);
        int from = Math.min(userAddr * 2, bank.length);
        int to = uhfMode == 0 ? from : Math.min((userAddr + userLen) * 2, bank.length);
        int pc = (epc.length / 2) << 11;
        int rssi = 0xFFFF - (int) Math.round(-tag.rssi * 10);
        char[] reply = new char[3 + 2 + epc.length + 1 + (to - from) + 4];
        int i = 0;
        reply[i++] = 0;
        reply[i++] = (char) (reply.length - 2);
        reply[i++] = (char) (2 + epc.length);
        reply[i++] = (char) ((pc >> 8) & 0xFF);
        reply[i++] = (char) (pc & 0xFF);
        for (byte b : epc) {
            reply[i++] = (char) (b & 0xFF);
        }
        reply[i++] = (char) (to - from);
        for (int k = from; k < to; k++) {
            reply[i++] = (char) (bank[k] & 0xFF);
        }
        reply[i++] = (char) ((rssi >> 8) & 0xFF);
        reply[i++] = (char) (rssi & 0xFF);
        reply[i++] = (char) (tag.antenna & 0xFF);
        reply[i] = (char) ((tag.antenna >> 8) & 0xFF);
        return reply;
    }
}
