/*
 * The stand-ins that the host installs before the app starts, in this order.
 */
package com.cy.oihp.host;

import java.util.Arrays;
import java.util.List;

final class StandIns {

    static final List<StandIn> ALL = Arrays.asList(
            new Phone(),
            // Temporary, until the device stand-ins are merged: an SpO202 answering over RFCOMM.
            new com.cy.oihp.host.devices.Device("SpO202_8D02", "00:1A:7D:DA:8D:02", -60) {
                final com.cy.oihp.host.devices.SppOximeter link = new com.cy.oihp.host.devices.SppOximeter(
                        new int[][]{{97, 72}, {98, 74}, {96, 75}, {95, 78}, {97, 76}, {98, 73}, {99, 71}, {97, 70}, {96, 72}, {98, 74}}, 60);

                @Override
                public void install(android.app.Application app) {
                    super.install(app);
                    link.install(device);
                }

                @Override
                public void tick(Host host) {
                    super.tick(host);
                    link.tick();
                }
            }
    );

    private StandIns() {
    }
}
