/*
 * Device record like DeviceDetailData, but it carries data as a list of DeviceDataJar objects from
 * the sp10value library, plus a data_version string.
 */
package com.cy.oihp.data;

import com.example.sp10value.DeviceDataJar;

import java.io.Serializable;
import java.util.List;

public class DeviceSP10Data implements Serializable {
    public String did;
    public String deviceid;
    public String data_version;
    public List<DeviceDataJar> data;
    public int deviceType;
    public long start_time;
    public long end_time;
    public String verify;

}
