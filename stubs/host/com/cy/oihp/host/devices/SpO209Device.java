/*
 * Stand-in for an SpO209 pulse oximeter near the phone, advertising as "SpO209_0001" (see Device).
 * It speaks its protocol over GATT (Bluetooth LE): that part goes in this class.
 */
package com.cy.oihp.host.devices;

public class SpO209Device extends Device {

    public SpO209Device() {
        super("SpO209_0001", "C0:A0:09:00:00:01", -62);
    }
}
