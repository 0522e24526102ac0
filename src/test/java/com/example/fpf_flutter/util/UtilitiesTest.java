/*
 * Pins the helpers the plugins share. The two Gson wrappers produce the same JSON and give an
 * empty string, null or an empty list on bad input. The three byte-to-hex routines agree with each
 * other and with toBytes. TagInfoModel survives a Parcel round trip and compares by EPC, and
 * MapUtil turns an UpgradeInfo into a map of its fields.
 */
package com.example.fpf_flutter.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.tencent.bugly.beta.UpgradeInfo;
import com.valderex.valderex_flutter_weighter.bluetoochlibble.util.BytesHexStrTranslate;
import com.valderex.yzflutterbugly.utils.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import yz.yz_uhf.TagInfoModel;

/** The utilities the plugins share. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Plain field holder that Gson fills by reflection; it is static so it needs no outer
     * instance.
     */
    public static class Pig {
        String name;
        int age;
    }

    @Test
    public void bothGsonUtilsConvertAndSwallowBadInput() {
        Pig pig = new Pig();
        pig.name = "A1";
        pig.age = 3;
        String json = GsonUtil.toJson(pig);
        // Both wrappers give the same JSON for the same object, so either one can read the other's
        // output.
        assertEquals(json, com.ixvivia.utils.GsonUtil.toJson(pig));
        assertEquals("A1", com.ixvivia.utils.GsonUtil.toBean(json, Pig.class).name);
        assertEquals(3, GsonUtil.toBean(json, Pig.class).age);
        // null serialises to an empty string rather than the JSON literal null.
        assertEquals("", GsonUtil.toJson(null));
        assertEquals("", com.ixvivia.utils.GsonUtil.toJson(null));
        // Malformed JSON yields null instead of an exception.
        assertNull(GsonUtil.toBean("{bad", Pig.class));
        assertNull(com.ixvivia.utils.GsonUtil.toListClass("", Pig.class));
        List<Pig> pigs = GsonUtil.toListClass("[" + json + "," + json + "]", Pig.class);
        assertEquals(2, pigs.size());
        // A JSON object where an array is expected gives an empty list, not null.
        assertTrue(GsonUtil.toListClass(json, Pig.class).isEmpty());
        Map<String, Object> map = com.ixvivia.utils.GsonUtil.toMap(json);
        // An untyped Gson map turns numbers into Double, so age 3 reads back as 3.0.
        assertEquals(3.0, map.get("age"));
    }

    @Test
    public void hexTranslationsAgreeAndMainPrintsRoundTrip() throws Exception {
        // Covers a single hex digit (15 becomes 0f), the largest positive byte (127 becomes 7f)
        // and negative bytes, which must be masked so that -128 prints 80 and -1 prints ff.
        byte[] bytes = {0, 15, 16, 127, -128, -1};
        assertEquals("000f107f80ff", BytesHexStrTranslate.bytesToHexFun1(bytes));
        assertEquals("000f107f80ff", BytesHexStrTranslate.bytesToHexFun2(bytes));
        assertEquals("000f107f80ff", BytesHexStrTranslate.bytesToHexFun3(bytes));
        assertArrayEquals(bytes, BytesHexStrTranslate.toBytes("000f107f80ff"));
        // An odd-length string keeps whole pairs only: three digits give 3 / 2 = 1 byte.
        assertEquals(1, BytesHexStrTranslate.toBytes("abc").length);
        // A blank string gives an empty array rather than an error.
        assertEquals(0, BytesHexStrTranslate.toBytes("  ").length);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 stream to capture what main prints, and restored in
        // finally so later output still reaches the console.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            BytesHexStrTranslate.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString("UTF-8");
        assertTrue(text.contains("e6b58be8af95"));
        // println ends each line with the platform separator, so the expected tail includes it.
        assertTrue(text.endsWith("测试" + System.lineSeparator()));
    }

    @Test
    public void tagInfoSurvivesParcelAndIsEqualByEpc() {
        TagInfoModel tag = new TagInfoModel();
        tag.setEpcData("E200001");
        tag.setTidData("T1");
        tag.setTagType(4);
        Parcel parcel = Parcel.obtain();
        tag.writeToParcel(parcel, 0);
        // Rewind before reading, because writing leaves the position at the end of the data.
        parcel.setDataPosition(0);
        TagInfoModel copy = TagInfoModel.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("T1", copy.getTidData());
        assertEquals(4, copy.getTagType());
        // The copy keeps the TID and tag type and is equal to the original.
        assertEquals(tag, copy);
        TagInfoModel other = new TagInfoModel();
        other.setEpcData("E200002");
        other.setTidData("T1");
        // Same TID but a different EPC makes the models unequal, so the EPC decides equality.
        assertFalse(tag.equals(other));
        // Two models with no EPC set are not equal to each other.
        assertFalse(new TagInfoModel().equals(new TagInfoModel()));
    }

    @Test
    public void upgradeInfoBecomesAFlatMap() {
        UpgradeInfo info = new UpgradeInfo(null);
        info.title = "2.0";
        info.versionCode = 20;
        // Fields become map entries that keep their own types, so versionCode stays the Integer
        // 20, unlike the Double from the Gson map above.
        Map<String, Object> map = MapUtil.deepToMap(info);
        assertEquals("2.0", map.get("title"));
        assertEquals(20, map.get("versionCode"));
    }
}
