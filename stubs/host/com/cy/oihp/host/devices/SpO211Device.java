/*
 * Stand-in for an SpO211 pulse oximeter near the phone, advertising as "SpO211_0001" (see Device).
 * It speaks its protocol over GATT (Bluetooth LE): that part goes in this class.
 */
package com.cy.oihp.host.devices;

public class SpO211Device extends Device {

    public SpO211Device() {
        super("SpO211_0001", "C0:A0:11:00:00:01", -66);
    }
}
