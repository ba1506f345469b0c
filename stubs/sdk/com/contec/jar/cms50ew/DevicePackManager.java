/*
 * Stand-in for the oximeter vendor SDK com.contec.jar.cms50ew, which no registry here serves:
 * only the members that the app calls, written from its callers. SKELETON: to be filled in.
 */
package com.contec.jar.cms50ew;

public class DevicePackManager {

    public DeviceDataIW mDeviceDataIW;
    public DeviceDataIW mSaveDeviceDataIW;
    public Spo2hData mSpo2h = new Spo2hData();

    public byte arrangeMessage(byte[] data, int length) {
        return 0;
    }
}
