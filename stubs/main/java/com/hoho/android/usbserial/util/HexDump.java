// Stand-in for HexDump of the USB-serial library (not served by any registry here):
// the three hex formatters the app calls, uppercase digits, no separators.
package com.hoho.android.usbserial.util;

public class HexDump {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHexString(byte b) {
        return toHexString(new byte[] {b});
    }

    public static String toHexString(byte[] array) {
        return toHexString(array, 0, array.length);
    }

    public static String toHexString(byte[] array, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(DIGITS[(array[i] >> 4) & 0x0F]).append(DIGITS[array[i] & 0x0F]);
        }
        return sb.toString();
    }
}
