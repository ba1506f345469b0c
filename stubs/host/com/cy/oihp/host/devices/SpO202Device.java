/*
 * Stand-in for an SpO202 pulse oximeter near the phone, advertising as "SpO202_0001" (see Device).
 * It speaks its protocol over RFCOMM (classic Bluetooth): that part goes in this class.
 */
package com.cy.oihp.host.devices;

public class SpO202Device extends Device {

    public SpO202Device() {
        super("SpO202_0001", "C0:A0:02:00:00:01", -58);
    }
}
