/*
 * Exercises the handheld UHF plugin from Dart. Init reports success both as the call's value and
 * as a callback on the native channel. Single-tag mode returns the first placed tag on one event
 * channel, and tags mode streams reads on another until stopped. After the reader is freed, a
 * single read sends an empty string.
 */
package yz.yz_uhf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static yz.yz_uhf.UHFFlutterChannelConstant.*;

import com.example.fpf_flutter.MainActivity;
import com.rscja.deviceapi.DeviceAPI;

import io.flutter.embedding.engine.dart.DartSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class YzUhfPluginTest {

    @Test
    public void dartReadsOneTagAndTagsFromTheHandheldReader() throws Exception {
        // The device singleton and the plugin's static reader are both reset so that init starts
        // fresh, not from another test's reader.
        DeviceAPI.reset();
        YzUhfPlugin.rfidReader = null;
        DeviceAPI.getInstance().placeUhfTag("E2000017221101441890ABCD", "", -55, 1);
        DeviceAPI.getInstance().placeUhfTag("300833B2DDD9014000000001", "", -61, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartSide dart = new DartSide(activity.getFlutterEngine());
        String rfid = METHOD_CHANNEL_RFID_FLUTTER_ACTION;

        assertEquals(true, dart.call(rfid, METHOD_INIT_RFID, null).value());
        assertEquals(METHOD_INIT_RFID_CALLBACK, dart.invoked(METHOD_CHANNEL_RFID_NATIVE_CALLBACK_ACTION).get(0).method);
        assertEquals(true, dart.invoked(METHOD_CHANNEL_RFID_NATIVE_CALLBACK_ACTION).get(0).arguments);

        DartSide.Events single = dart.listen(EVENT_CHANNEL_RFID_SINGLE_TAG, null);
        dart.call(rfid, METHOD_SINGLE_TAG_MODE, null);
        dart.call(rfid, METHOD_READ_SINGLE_TAG, null);
        assertEquals("E2000017221101441890ABCD", single.last());

        DartSide.Events tags = dart.listen(EVENT_CHANNEL_RFID_TAGS, null);
        dart.call(rfid, METHOD_TAGS_MODE, null);
        dart.call(rfid, METHOD_READ_TAGS, null);
        // Waits at most about five seconds for four reads, which is two rounds of the two tags.
        for (int i = 0; i < 100 && tags.list().size() < 4; i++) {
            Thread.sleep(50);
        }
        dart.call(rfid, METHOD_STOP_READ_TAGS, null);
        // every read is sent, so each tag comes once a round
        assertTrue(tags.list().size() >= 4);
        // Whatever the count, only the two placed codes appear.
        assertEquals(new HashSet<>(Arrays.asList("E2000017221101441890ABCD", "300833B2DDD9014000000001")),
                new HashSet<>(tags.list()));

        dart.call(rfid, METHOD_FREE_RFID, null);
        // Reading after free is expected to send an empty string rather than a tag.
        dart.call(rfid, METHOD_READ_SINGLE_TAG, null);
        assertEquals("", single.last());
        assertTrue(dart.call(rfid, METHOD_APP_STOP, null).isNotImplemented());
    }
}
