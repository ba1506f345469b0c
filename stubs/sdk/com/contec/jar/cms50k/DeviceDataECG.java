/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. One ECG record: Point_data is yy,
 * MM, dd, HH, mm, ss, the heart rate in two bytes ((high << 7) | low, 11 bits) and the
 * features; ECG_Data holds the samples, 16 bits little-endian.
 */
package com.contec.jar.cms50k;

public class DeviceDataECG {
    public byte[] Point_data;
    public byte[] ECG_Data;
}
