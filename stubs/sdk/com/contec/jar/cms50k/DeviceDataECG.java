/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50k, which no registry here serves:
 * only the members that the app calls, written from its callers. SKELETON: to be filled in.
 */
package com.contec.jar.cms50k;

public class DeviceDataECG {
    public byte[] Point_data;
    public byte[] ECG_Data;
}
