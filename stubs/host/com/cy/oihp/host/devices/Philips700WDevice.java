/*
 * Stand-in for a 700W pulse oximeter near the phone, advertising as "700W_0001" (see Device).
 * It speaks its protocol over GATT (Bluetooth LE): that part goes in this class.
 */
package com.cy.oihp.host.devices;

public class Philips700WDevice extends Device {

    public Philips700WDevice() {
        super("700W_0001", "C0:A0:70:00:00:01", -70);
    }
}
