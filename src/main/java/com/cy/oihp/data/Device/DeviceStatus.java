/*
 * Carries one device status as a public mutable integer field.
 */
package com.cy.oihp.data.Device;

public class DeviceStatus {

    /**
     * 设备状态
     */
    public int dev_status;
}
