/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50ew, which no registry here serves:
 * only the members that the app calls, written from its callers. SKELETON: to be filled in.
 */
package com.contec.jar.cms50ew;

public class DeviceCommand {
    public static byte[] REQUEST_VERSION_INFO() { return new byte[0]; }
    public static byte[] REQUEST_DATA(int type, boolean all) { return new byte[0]; }
    public static byte[] SET_TIME() { return new byte[0]; }
    public static byte[] SET_DATE() { return new byte[0]; }
    public static byte[] set_time_new() { return new byte[0]; }
    public static byte[] device_Handshake_new(byte[] spo2) { return new byte[0]; }
    public static byte[] device_Handshake_old(byte[] spo2) { return new byte[0]; }
    public static byte[] query_Continuous_Data(int type) { return new byte[0]; }
    public static byte[] get_Pulse_Rate(int operate) { return new byte[0]; }
    public static byte[] get_Pulse_Oxygen(int operate) { return new byte[0]; }
    public static byte[] delete_Continuous_Data(int type) { return new byte[0]; }
    public static byte[] DELETE_DATA(int type, boolean all) { return new byte[0]; }
}
