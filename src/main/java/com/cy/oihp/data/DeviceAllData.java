/*
 * Aggregate of per-channel device records, each a DeviceDetailData except plum, which is a
 * DeviceSP10Data, plus a free comments string.
 */
package com.cy.oihp.data;

public class DeviceAllData {
    public String comments;
    public DeviceDetailData ecg;
    public DeviceDetailData ecgPlus;
    public DeviceDetailData pulse;
    public DeviceDetailData spo2;
    public DeviceDetailData pulsePoint;
    public DeviceDetailData spo2Point;
    public DeviceDetailData step;
    public DeviceDetailData stepDay;
    public DeviceDetailData move;
    public DeviceSP10Data plum;
}
