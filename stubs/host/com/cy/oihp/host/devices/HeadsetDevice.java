/*
 * Stand-in for a Bluetooth headset near the phone, advertising as "Headset_0001" (see Device):
 * no oximeter, so the app must never list it.
 */
package com.cy.oihp.host.devices;

public class HeadsetDevice extends Device {

    public HeadsetDevice() {
        super("Headset_0001", "C0:A0:FF:00:00:01", -55);
    }
}
