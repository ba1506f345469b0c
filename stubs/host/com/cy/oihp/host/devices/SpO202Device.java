/*
 * Stand-in for an SpO202 pulse oximeter near the phone, advertising as "SpO202_0001" (see Device).
 * It speaks its protocol over RFCOMM (classic Bluetooth) with SppOximeter, holding ten readings
 * taken an hour ago.
 */
package com.cy.oihp.host.devices;

import android.app.Application;

import com.cy.oihp.host.Host;

public class SpO202Device extends Device {

    private final SppOximeter serial = new SppOximeter(new int[][]{{97, 72}, {98, 74}, {96, 75}, {95, 78},
            {97, 76}, {98, 73}, {99, 71}, {97, 70}, {96, 72}, {98, 74}}, 60);

    public SpO202Device() {
        super("SpO202_0001", "C0:A0:02:00:00:01", -58);
    }

    @Override
    public void install(Application app) {
        super.install(app);
        serial.install(device);
    }

    @Override
    public void setAdvertising(boolean advertising) {
        super.setAdvertising(advertising);
        serial.setAnswering(advertising);
    }

    @Override
    public void tick(Host host) {
        super.tick(host);
        serial.tick();
    }
}
