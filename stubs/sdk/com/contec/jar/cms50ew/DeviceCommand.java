/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50ew, which no registry here serves:
 * only the members that the app calls, written from its callers. The command frames that the app
 * sends to the oximeter over the serial link.
 *
 * Frame (both ways): 0xAA, command, payload length n, n payload bytes, checksum, where the
 * checksum is the low byte of command + n + the payload bytes. The device answers a command with
 * its byte | 0x80 (see DevicePackManager). Times are the phone's local time, the year as yy.
 *   old generation:  0x01 SET_DATE [yy mm dd]   0x02 SET_TIME [hh mi ss]
 *                    0x03 REQUEST_DATA [type all]   0x04 REQUEST_VERSION_INFO []
 *                    0x05 handshake [count(2) sum(2)]   0x06 DELETE_DATA [type all]
 *   new generation:  0x10 set time [yy mm dd hh mi ss]   0x11 query store [type]
 *                    0x12 get pulse [operate]   0x13 get SpO2 [operate]
 *                    0x14 handshake [count(2) sum(2)]   0x15 delete store [type]
 * type: 0 pulse, 1 SpO2; operate: 0 start, 1 next, 2 retry, 0x7F end; counts and sums are
 * big-endian, the sum being that of the SpO2 values received, so the device can check them.
 */
package com.contec.jar.cms50ew;

import java.util.Calendar;

public class DeviceCommand {

    public static byte[] REQUEST_VERSION_INFO() {
        return frame(0x04);
    }

    public static byte[] REQUEST_DATA(int type, boolean all) {
        return frame(0x03, type, all ? 1 : 0);
    }

    public static byte[] SET_TIME() {
        Calendar now = Calendar.getInstance();
        return frame(0x02, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] SET_DATE() {
        Calendar now = Calendar.getInstance();
        return frame(0x01, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
    }

    public static byte[] set_time_new() {
        Calendar now = Calendar.getInstance();
        return frame(0x10, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    public static byte[] device_Handshake_new(byte[] spo2) {
        return handshake(0x14, spo2);
    }

    public static byte[] device_Handshake_old(byte[] spo2) {
        return handshake(0x05, spo2);
    }

    public static byte[] query_Continuous_Data(int type) {
        return frame(0x11, type);
    }

    public static byte[] get_Pulse_Rate(int operate) {
        return frame(0x12, operate);
    }

    public static byte[] get_Pulse_Oxygen(int operate) {
        return frame(0x13, operate);
    }

    public static byte[] delete_Continuous_Data(int type) {
        return frame(0x15, type);
    }

    public static byte[] DELETE_DATA(int type, boolean all) {
        return frame(0x06, type, all ? 1 : 0);
    }

    /** Count and sum of the SpO2 values, so the device can tell that they all arrived. */
    private static byte[] handshake(int command, byte[] spo2) {
        int count = spo2 == null ? 0 : spo2.length;
        int sum = 0;
        for (int i = 0; i < count; i++) sum += spo2[i] & 0xFF;
        return frame(command, count >> 8, count, sum >> 8, sum);
    }

    static byte[] frame(int command, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) command;
        frame[2] = (byte) payload.length;
        int sum = command + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }
}
