/*
 * Checks under Robolectric that the soft 2D scanner's blocking startScan returns the barcode
 * placed on the decoder, then an empty string once that barcode is removed.
 */
package com.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zebra.adc.decoder.Barcode2DWithSoft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Barcode2DSoftHuaceTest {

    @Test
    public void blockingScanReturnsPlacedBarcodeThenEmptyOnFailedDecode() {
        Barcode2DSoftHuace scanner = (Barcode2DSoftHuace) Barcode2DSoftHuace.getInstance();
        assertTrue(scanner.open(RuntimeEnvironment.getApplication()));
        try {
            Barcode2DWithSoft.placeBarcode("6901234567892");
            assertEquals("6901234567892", scanner.startScan());
            // a failed decode gives "", not the previous barcode
            Barcode2DWithSoft.removeBarcode();
            assertEquals("", scanner.startScan());
        } finally {
            // Closed in finally so a failed assertion still releases the singleton scanner for
            // later tests.
            scanner.close();
        }
    }
}
