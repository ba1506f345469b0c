/*
 * Stand-in for an SpO209 pulse oximeter near the phone, advertising as "SpO209_0001" (see Device).
 * It speaks its protocol over GATT (Bluetooth LE): GattPeripheral is its radio, Cms50kOximeter
 * what it holds and answers.
 */
package com.cy.oihp.host.devices;

import android.app.Application;

public class SpO209Device extends Device {

    public Cms50kOximeter oximeter;

    public SpO209Device() {
        super("SpO209_0001", "C0:A0:09:00:00:01", -62);
    }

    @Override
    public void install(Application app) {
        super.install(app);
        oximeter = new Cms50kOximeter();
        GattPeripheral.attach(device, oximeter);
    }
}
