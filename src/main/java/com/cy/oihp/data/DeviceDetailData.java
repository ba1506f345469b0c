/*
 * Generic device record: ids, a data string with its element count and length, start and end
 * times, and a verify string.
 */
package com.cy.oihp.data;

public class DeviceDetailData {
    public String did;
    public String deviceid;
    public String data;
    public int deviceType;
    public long start_time;
    public long end_time;
    public int element_num;
    public int data_len;
    public String verify;
}
