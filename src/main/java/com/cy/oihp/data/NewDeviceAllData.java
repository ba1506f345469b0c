/*
 * Serializable aggregate of per-channel device records: typed records for plum, ecg, BP and flp,
 * two NewDeviceSpo2Data fields (spo2 and spos), and DeviceDetailData for the rest.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class NewDeviceAllData implements Serializable {
    public NewDeviceSP10Data plum;
    public NewDeviceECGData ecg;
    public NewDeviceBpwData BP;
    public NewDeviceFLPData flp;
    public NewDeviceSpo2Data spo2;
    public NewDeviceSpo2Data spos;
    public DeviceDetailData ecgPlus;
    public DeviceDetailData move;
    public DeviceDetailData pulse;
    public DeviceDetailData pulsePoint;
    public DeviceDetailData spo2Point;
    public DeviceDetailData step;
    public DeviceDetailData stepDay;

}
