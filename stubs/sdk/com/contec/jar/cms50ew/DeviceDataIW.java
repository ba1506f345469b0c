/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50ew, which no registry here serves:
 * only the members that the app calls, written from its callers. The record of an
 * old-generation device (version, start time, {SpO2, pulse} pairs), which this stand-in does not
 * decode (see DevicePackManager).
 */
package com.contec.jar.cms50ew;

import java.util.ArrayList;
import java.util.List;

public class DeviceDataIW {
    public int Version;
    public int _Year;
    public int _Month;
    public int _Day;
    public int _Hour;
    public int _Min;
    public int _Sec;
    public List<byte[]> valueList = new ArrayList<>();

    /** The SpO2 values, for the old handshake. */
    public byte[] getSpO2() {
        byte[] spo2 = new byte[valueList.size()];
        for (int i = 0; i < spo2.length; i++) spo2[i] = valueList.get(i)[0];
        return spo2;
    }
}
