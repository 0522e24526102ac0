// Stand-in for the handheld's device SDK (not served anywhere): the hex, byte and bit
// conversions its classes use, written from their callers.
package com.rscja.utility;

public class StringUtility {
    /** Prefix of the SDK's log tags. */
    public static final String TAG = "DeviceAPI_";
    public static final boolean DEBUG = false;

    /** True when the text is one or more decimal digits 0-9. */
    public static boolean isDecimal(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /** "10000001" (most significant bit first) to the byte 0x81. */
    public static byte BitToByte(String bits) {
        return (byte) Integer.parseInt(bits, 2);
    }

    /** "0A1B" to {0x0A, 0x1B}. */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** "0A1B" to the chars {0x0A, 0x1B}, one byte to a char. */
    public static char[] hexString2Chars(String hex) {
        byte[] bytes = hexString2Bytes(hex);
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    /** The bytes as an unsigned big-endian number: {0x00, 0x00, 0x30, 0x39} is 12345. */
    public static long byteArrayTolong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** The first len bytes as upper-case hex, two digits a byte. */
    public static String bytes2HexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(byte2HexString(bytes[i]));
        }
        return sb.toString();
    }

    public static String bytes2HexString(byte[] bytes) {
        return bytes2HexString(bytes, bytes.length);
    }

    public static String byte2HexString(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** The first len chars as upper-case hex, the low byte of each char. */
    public static String chars2HexString(char[] chars, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(byte2HexString((byte) chars[i]));
        }
        return sb.toString();
    }
}
