/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. SKELETON: to be filled in.
 */
package com.contec.jar.cms50k;

public class DeviceCommand {
    public static byte[] SET_TIME() { return new byte[0]; }
    public static byte[] SET_STEP_TIME(int a, int b) { return new byte[0]; }
    public static byte[] GET_DATA_SIZE(int type) { return new byte[0]; }
    public static byte[] GET_FRAGMENT_SIZE(int type) { return new byte[0]; }
    public static byte[] DEL_CONTINUOUS_DATA(int type) { return new byte[0]; }
    public static byte[] GET_SPO2_POINT(int op) { return new byte[0]; }
    public static byte[] GET_STEP_DAY(int op) { return new byte[0]; }
    public static byte[] GET_STEP_MIN_DATA(int op) { return new byte[0]; }
    public static byte[] GET_STEP_MIN(int op) { return new byte[0]; }
    public static byte[] GET_ECG_DATA(int op) { return new byte[0]; }
    public static byte[] GET_ECG_INFO(int op) { return new byte[0]; }
    public static byte[] GET_PULSE_FRAGMENT(int op) { return new byte[0]; }
    public static byte[] GET_SPO2_FRAGMENT(int op) { return new byte[0]; }
    public static byte[] GET_MOVE_FRAGMENT(int op) { return new byte[0]; }
    public static byte[] GetCode(byte[] spo2Segment) { return new byte[0]; }
}
