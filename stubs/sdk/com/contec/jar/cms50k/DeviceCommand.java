/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. Builds the command frames that
 * the app writes to the oximeter, one frame a write:
 *   [command, parameters..., check]   check = the sum of the bytes before it, low 8 bits.
 * Commands: 0x01 set time [yy, MM, dd, HH, mm, ss]; 0x02 set step time [a, b];
 * 0x03 continuous size [type]; 0x04 continuous data [type, operation]; 0x05 verify code
 * [count lo, count hi]; 0x06 delete continuous [type]; 0x07 single data size [type];
 * 0x08 single data [type, operation]. Continuous types: 0 pulse, 1 SpO2, 2 movement. Single
 * types: 0 SpO2 points, 1 day steps, 2 5-minute steps, 3 ECG records, 12 5-minute step data,
 * 13 ECG samples. Operations: 0 start, 1 next, 2 retry, 127 end.
 */
package com.contec.jar.cms50k;

import java.util.Calendar;

public class DeviceCommand {

    public static byte[] SET_TIME() {
        Calendar c = Calendar.getInstance();
        return frame(0x01, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public static byte[] SET_STEP_TIME(int a, int b) { return frame(0x02, a, b); }
    public static byte[] GET_FRAGMENT_SIZE(int type) { return frame(0x03, type); }
    public static byte[] GET_PULSE_FRAGMENT(int op) { return frame(0x04, 0, op); }
    public static byte[] GET_SPO2_FRAGMENT(int op) { return frame(0x04, 1, op); }
    public static byte[] GET_MOVE_FRAGMENT(int op) { return frame(0x04, 2, op); }
    public static byte[] DEL_CONTINUOUS_DATA(int type) { return frame(0x06, type); }
    public static byte[] GET_DATA_SIZE(int type) { return frame(0x07, type); }
    public static byte[] GET_SPO2_POINT(int op) { return frame(0x08, 0, op); }
    public static byte[] GET_STEP_DAY(int op) { return frame(0x08, 1, op); }
    public static byte[] GET_STEP_MIN(int op) { return frame(0x08, 2, op); }
    public static byte[] GET_ECG_INFO(int op) { return frame(0x08, 3, op); }
    public static byte[] GET_STEP_MIN_DATA(int op) { return frame(0x08, 12, op); }
    public static byte[] GET_ECG_DATA(int op) { return frame(0x08, 13, op); }

    /** Asks for the verify code of the SpO2 samples received. */
    public static byte[] GetCode(byte[] spo2Segment) {
        return frame(0x05, spo2Segment.length & 0xff, (spo2Segment.length >> 8) & 0xff);
    }

    private static byte[] frame(int command, int... parameters) {
        byte[] frame = new byte[parameters.length + 2];
        frame[0] = (byte) command;
        for (int i = 0; i < parameters.length; i++) frame[i + 1] = (byte) parameters[i];
        frame[frame.length - 1] = DevicePackManager.check(frame, frame.length - 1);
        return frame;
    }
}
