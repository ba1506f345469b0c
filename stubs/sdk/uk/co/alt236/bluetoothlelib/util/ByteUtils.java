/*
 * Stand-in for the Bluetooth LE library uk.co.alt236.bluetoothlelib, which no registry here
 * serves: only the members that the app calls, written from its callers. Hex text of bytes, for
 * logs and for the verify code that goes to the server.
 */
package uk.co.alt236.bluetoothlelib.util;

public class ByteUtils {

    /** "[0A, FF, 00]"; "null" for null. */
    public static String byteArrayToHexString(byte[] array) {
        if (array == null) return "null";
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(String.format("%02X", array[i] & 0xFF));
        }
        return sb.append(']').toString();
    }

    /** "0aff00": two lower-case hex digits a byte, nothing between; "" for null. */
    public static String byteArrayToSimpleHexString(byte[] array) {
        if (array == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : array) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
