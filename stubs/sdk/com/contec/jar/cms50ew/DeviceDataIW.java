/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50ew, which no registry here serves:
 * only the members that the app calls, written from its callers. SKELETON: to be filled in.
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

    public byte[] getSpO2() {
        return null;
    }
}
