/*
 * Exercises the printer, transit card reader, serial module and scan LED against DeviceAPI, which
 * is reset before each test. Tests place replies with placePsam, placeCard, placePrinterStatus and
 * placeModuleReply, then read what was sent with takePrinted and takeModuleSent; each take returns
 * the output since the previous one. Printer status reaches its callback from status polling, so
 * the status lists are CopyOnWriteArrayLists and waitForPaperOut polls them while idling the main
 * looper.
 */
package com.rscja.deviceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.rscja.deviceapi.exception.PrinterBarcodeInvalidException;
import com.rscja.utility.StringUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HandheldDeviceTest {
    // a transit card's reply to a consume: status, flag, time, PSAM serial, product, card id
    // 00000000499602D2 (1234567890), city, alarm, balance before, amount, type, MAC, ...
    private static final String CONSUME = "0000" + "20260801120000" + "000000000001" + "01020304"
            + "00000000499602D2" + "1000" + "0000" + "00003039" + "00000096" + "06" + "AABBCCDD" + "0000"
            + "01" + "2020010120301231" + "01" + "00" + "02";
    private DeviceAPI device;

    @Before
    public void setUp() {
        // reset drops the previous singleton, so placed replies and recorded output don't leak
        // between tests.
        DeviceAPI.reset();
        device = DeviceAPI.getInstance();
    }

    private static byte[] hex(String hex) {
        return StringUtility.hexString2Bytes(hex);
    }

    /** Waits until the printer's status polling reports the paper out. */
    private static void waitForPaperOut(List<Printer.PrinterStatus> statuses) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, after which it returns either way and the
        // caller's assert reports the timeout.
        for (int i = 0; i < 100 && !statuses.contains(Printer.PrinterStatus.LACKOFPAPER); i++) {
            // Sleeping gives the polling time to run, and idling delivers any callbacks it posted
            // to the main looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void printerPrintsTextAndBarcodeAndReportsItsStatus() throws Exception {
        Printer printer = Printer.getInstance();
        List<Printer.PrinterStatus> statuses = new CopyOnWriteArrayList<>();
        printer.setPrinterStatusCallBack(statuses::add);
        assertTrue(printer.init());
        // the baud rate command: GS ( E, pL=8, pH=0, 0B 01, "115200"
        assertArrayEquals(hex("1D284508000B01313135323030"), device.takePrinted());
        printer.print("猪舍A1 出栏");
        // Text goes out encoded in GBK with no command bytes added.
        assertArrayEquals("猪舍A1 出栏".getBytes("gbk"), device.takePrinted());
        printer.print("01234567890", Printer.BarcodeType.UPC_A);
        assertArrayEquals(hex("1D6B410B3031323334353637383930"), device.takePrinted());
        // Placed status 0x04 must surface as LACKOFPAPER, and NORMAL must never be reported.
        device.placePrinterStatus(0x04);
        waitForPaperOut(statuses);
        assertTrue(statuses.contains(Printer.PrinterStatus.LACKOFPAPER));
        assertFalse(statuses.contains(Printer.PrinterStatus.NORMAL));
        assertTrue(printer.free());
    }

    @Test
    public void bitmapPrintsAfterAPaperOutSessionWithTransparentPixelsBlank() throws Exception {
        Printer printer = Printer.getInstance();
        List<Printer.PrinterStatus> statuses = new CopyOnWriteArrayList<>();
        printer.setPrinterStatusCallBack(statuses::add);
        assertTrue(printer.init());
        device.placePrinterStatus(0x04);
        waitForPaperOut(statuses);
        // Polling is turned off before free, so the next session starts without status reads.
        printer.setPrinterStatusCallBackEnable(false);
        assertTrue(printer.free());
        // paper put in; the next session prints with status polling off
        assertTrue(printer.init());
        // Discards the init command bytes, so the next take holds only the bitmap.
        device.takePrinted();
        // With 24 rows each column fills 3 bytes; only the top-left pixel is black, and the
        // others, left transparent by createBitmap, print blank.
        Bitmap bmp = Bitmap.createBitmap(2, 24, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.BLACK);
        printer.print(bmp, 100);
        // CR, ESC * 33 with width 2, column 0 with its top dot, a blank column, LF
        assertArrayEquals(hex("0D1B2A210200800000000000" + "0A"), device.takePrinted());
        assertTrue(printer.free());
        // Turned back on so that the shared Printer singleton does not carry the off setting into
        // other tests.
        printer.setPrinterStatusCallBackEnable(true);
    }

    /**
     * Returns null when the barcode is accepted and the exception message otherwise, so each case
     * is a single assert.
     */
    private static String rejected(String content, Printer.BarcodeType type) throws Exception {
        try {
            Printer.getInstance().print(content, type);
            return null;
        } catch (PrinterBarcodeInvalidException e) {
            return e.getMessage();
        }
    }

    @Test
    public void barcodesAreCheckedByType() throws Exception {
        String length = "Barcode length is invalid!";
        String data = "Barcode data is invalid!";
        assertNull(rejected("01234567890", Printer.BarcodeType.UPC_A));
        // UPC_A accepts 11 digits, fails 10 digits on length and fails a letter on data.
        assertEquals(length, rejected("0123456789", Printer.BarcodeType.UPC_A));
        assertEquals(data, rejected("0123456789A", Printer.BarcodeType.UPC_A));
        assertNull(rejected("1234", Printer.BarcodeType.ITF_Interleaved_2_of_5));
        assertEquals(length, rejected("123", Printer.BarcodeType.ITF_Interleaved_2_of_5));
        assertNull(rejected("A12-3$B", Printer.BarcodeType.CODABAR_NW_7));
        // Codabar examples: starting with a digit or containing * is a data error, and two
        // characters are too short.
        assertEquals(data, rejected("1234B", Printer.BarcodeType.CODABAR_NW_7));
        assertEquals(data, rejected("A1*3B", Printer.BarcodeType.CODABAR_NW_7));
        assertEquals(length, rejected("AB", Printer.BarcodeType.CODABAR_NW_7));
        assertNull(rejected("PIG-01 $%*+./", Printer.BarcodeType.CODE39));
        assertEquals(data, rejected("A,B", Printer.BarcodeType.CODE39));
        assertNull(rejected("", Printer.BarcodeType.CODE128));
    }

    @Test
    public void transitCardGivesBalanceAndConsumes() throws Exception {
        device.placePsam(hex("000701020304050607"));
        // The three replies serve getBalance, Consume and cardConsumeConfirm, in that order.
        device.placeCard(hex("0000" + "00003039" + "00000007" + "11223344"), hex(CONSUME), hex("000412345678"));
        CardWithBYL card = CardWithBYL.getInstance();
        assertTrue(card.init());
        // The balance field 00003039 is 12345, shown as 123.45, followed by the two hex fields as
        // they stand.
        assertArrayEquals(new String[]{"123.45", "00000007", "11223344"}, card.getBalance());
        assertEquals("010203040506", card.getPsamCardID());
        String[] consumed = card.Consume(3.75f);
        assertEquals(18, consumed.length);
        // The first field must be within a minute of now, not the time carried inside the reply.
        long sent = new SimpleDateFormat("yyyyMMddHHmmss").parse(consumed[0]).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - sent) < 60_000);
        assertEquals("00000000499602D2", consumed[3]);
        assertEquals("123.45", consumed[6]);
        assertEquals("3.75", consumed[7]);
        // Card id 1234567890 appears as 9078563412, its digit pairs in reverse, after U and check
        // digit 3.
        assertEquals("U39078563412", consumed[16]);
        assertEquals("0", consumed[17]);
        // The balance is kept locally: 123.45 − 3.75 = 119.70, and after the next 0.25 it is
        // 119.45.
        assertEquals("119.70", card.getBalance()[0]);
        consumed = card.Consume(0.25f);
        // Balance before is shown without trailing zeros (119.7), while getBalance gives two
        // decimals.
        assertEquals("119.7", consumed[6]);
        assertEquals("0.25", consumed[7]);
        // A consume above the balance returns only a message with code -50 and leaves the balance
        // unchanged, as the next line shows.
        assertArrayEquals(new String[]{"余额不足(-50)"}, card.Consume(200f));
        assertEquals("119.45", card.getBalance()[0]);
        assertEquals("12345678", card.cardConsumeConfirm(consumed[0], "0001", consumed[3]));
        assertTrue(card.free());
    }

    @Test
    public void consumeChargesTheAmountToTheHundredth() throws Exception {
        device.placeCard(hex("0000" + "00003039" + "00000007" + "11223344"), hex(CONSUME), null);
        CardWithBYL card = CardWithBYL.getInstance();
        assertTrue(card.init());
        // 0.53f has no exact binary value, yet the charge must come out as 0.53 and the balance as
        // 123.45 − 0.53 = 122.92.
        assertEquals("0.53", card.Consume(0.53f)[7]);
        assertEquals("122.92", card.getBalance()[0]);
        card.free();
    }

    @Test
    public void cardNumberCheckCodeAndConsumeMessages() throws Exception {
        CardWithBYL card = CardWithBYL.getInstance();
        assertTrue(card.init());
        // With no card placed, getBalance gives null and Consume gives the retry message with code
        // -3.
        assertNull(card.getBalance());
        assertArrayEquals(new String[]{"请重新刷卡(-3)"}, card.Consume(1));
        // card number 1 reads 0100000000 reversed by pairs; its check code comes from 10 - sum
        device.placeCard(hex("0000" + "00003039"), hex("01" + CONSUME.substring(2).replace("499602D2", "00000001")), null);
        String[] consumed = card.Consume(1);
        assertEquals("U80100000000", consumed[16]);
        assertEquals("1", consumed[17]);
        // A confirm reply of the single byte -62 is taken as an error code and returned as its
        // message with the code in brackets.
        device.placeCard(null, null, new byte[]{-62});
        assertEquals("扣款失败，再刷一次(-62)", card.cardConsumeConfirm("20260801120000", "0001", "00000000499602D2"));
        // getMessage turns a code into its text without any card exchange.
        assertEquals("不在有效期(-211)", card.getMessage(-211));
        card.free();
    }

    @Test
    public void moduleSendsAndReceivesOverItsPort() throws Exception {
        Module module = Module.getInstance();
        // send fails before init, and again after free.
        assertFalse(module.send(new byte[]{1}));
        assertTrue(module.init(3, 115200));
        assertTrue(module.send(new byte[]{(byte) 0xA5, 0x5A}));
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x5A}, device.takeModuleSent());
        device.placeModuleReply(new byte[]{0x66});
        assertArrayEquals(new byte[]{0x66}, module.receive());
        // Once the reply has been taken, receive returns an empty array, not null.
        assertEquals(0, module.receive().length);
        device.placeModuleReply(new byte[]{1, 2, 3});
        byte[] buffer = new byte[8];
        // sendAndReceive returns the reply length and copies the reply into buffer, so buffer[2]
        // is its third byte, 3.
        assertEquals(3, module.sendAndReceive(new byte[]{9}, buffer));
        assertEquals(3, buffer[2]);
        assertTrue(module.free());
        assertFalse(module.send(new byte[]{1}));
        try {
            // This argument set is rejected with IllegalArgumentException, while the same port
            // with 1 and 2 as the last two arguments opens and sends.
            module.openSerail("/dev/ttyS2", 9600, 8, 3, 0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(module.openSerail("/dev/ttyS2", 9600, 8, 1, 2));
        assertTrue(module.send(new byte[]{1}));
    }

    @Test
    public void scanLedOfQualcommModelTurnsOnAndBlinks() throws Exception {
        // ScanerLedLight reads the model once, when it is loaded
        ShadowBuild.setModel(DeviceConfiguration.C6000_8909);
        Context context = RuntimeEnvironment.getApplication();
        ScanerLedLight led = ScanerLedLight.getInstance();
        led.init();
        led.On(context);
        assertTrue(device.isScanerLedOn());
        led.off(context);
        assertFalse(device.isScanerLedOn());
        // blink turns the LED on and turns it off again later; the loop waits up to five seconds
        // for that.
        led.blink(context);
        assertTrue(device.isScanerLedOn());
        for (int i = 0; i < 100 && device.isScanerLedOn(); i++) {
            Thread.sleep(50);
        }
        assertFalse(device.isScanerLedOn());
        led.free();
    }
}
