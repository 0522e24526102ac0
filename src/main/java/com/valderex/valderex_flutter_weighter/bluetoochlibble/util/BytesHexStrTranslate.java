/*
 * Converts between byte arrays and lowercase hex strings. There are three encoders that give the
 * same output by different means, and one decoder that reads two hex digits per byte. main
 * round-trips sample data through all of them and prints the results. Any encoder given a null
 * array throws NullPointerException when it reads bytes.length.
 */
package com.valderex.valderex_flutter_weighter.bluetoochlibble.util;

import java.util.Arrays;

public class BytesHexStrTranslate {

    /**
     * Index n holds the hex digit for the value n, so a nibble from 0 to 15 maps straight to its
     * character.
     */
    private final static char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    //方法一：根据每一个字节计算出对应的十六进制
    public static String bytesToHexFun1(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int value = 0;
        int index = 0;
        for (byte b : bytes) { // 使用除与取余进行转换
            // A byte is signed, so 256 is added to a negative one to get its 0 to 255 value; for
            // example -1 becomes 255.
            if (b < 0) {
                value = 256 + b;
            } else {
                value = b;

            }


            // The high digit is value / 16 and the low digit is value % 16; for example 255 gives
            // 15 and 15, written "ff".
            buf[index++] = HEX_CHAR[value / 16];
            buf[index++] = HEX_CHAR[value % 16];
        }


        return new String(buf);
    }
    // 方法二：根据byte中每bit为就行计算，推算出来的
    public static String bytesToHexFun2(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) { // 利用位运算进行转换，可以看作方法一的变种
            // The byte is sign-extended to an int before the shift, and & 0xf keeps only the high
            // nibble; for example -1 gives 0x0fffffff & 0xf = 15.
            buf[index++] = HEX_CHAR[b >>> 4 & 0xf];
            buf[index++] = HEX_CHAR[b & 0xf];
        }

        return new String(buf);
    }
    // 方法三：依赖于java.util.Formatter类
    public static String bytesToHexFun3(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) { // 使用String的format方法进行转换
            // The & 0xff mask turns a negative byte into 0 to 255 before formatting, and %02x pads
            // to two digits; for example 10 becomes "0a".
            buf.append(String.format("%02x", new Integer(b & 0xff)));
        }

        return buf.toString();
    }

    /**
     * 字符串转换为字节数组
     */
    public static byte[] toBytes(String str) {
        byte[] bytes = null;
        // A null, empty or whitespace-only string decodes to an empty array and not to null.
        if (str == null || str.trim().equals("")) {
            bytes = new byte[0];
            return bytes;
        }

        // Two characters make one byte, so an odd trailing character is dropped; a pair that is
        // not hex makes parseInt throw NumberFormatException.
        bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            // For example, "ff" parses to 255, and the cast back to byte stores it as -1.
            bytes[i] = (byte) toUnsignedInt((byte) Integer.parseInt(subStr, 16));
        }

        return bytes;

    }

    /*
     * 十六进制与字符串等的相互转换
     */
    public static void main(String[] args) throws Exception {
        byte[] bytes = "测试".getBytes("utf-8");

        System.out.println("字节数组为：" + Arrays.toString(bytes));

        System.out.println("方法一：" + bytesToHexFun1(bytes));
        System.out.println("方法二：" + bytesToHexFun2(bytes));
        System.out.println("方法三：" + bytesToHexFun3(bytes));

        System.out.println("==================================");

        System.out.println("转换后的字节数组："
                + Arrays.toString(toBytes("e6b58be8af95")));
        System.out.println(new String(toBytes("e6b58be8af95"), "utf-8"));

    }

    public static int toUnsignedInt(byte x) {

        return x & 0xff;

    }

}
