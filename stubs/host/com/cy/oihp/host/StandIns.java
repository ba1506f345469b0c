/*
 * The stand-ins that the host installs before the app starts, in this order.
 */
package com.cy.oihp.host;

import com.cy.oihp.host.devices.HeadsetDevice;
import com.cy.oihp.host.devices.Philips700WDevice;
import com.cy.oihp.host.devices.SpO202Device;
import com.cy.oihp.host.devices.SpO209Device;
import com.cy.oihp.host.devices.SpO211Device;

import java.util.Arrays;
import java.util.List;

final class StandIns {

    static final List<StandIn> ALL = Arrays.asList(
            new Phone(),
            new com.cy.oihp.host.server.ClinicStandIn(),
            new WeChatApp(),
            new SpO202Device(), new SpO209Device(), new SpO211Device(), new Philips700WDevice(),
            new HeadsetDevice()
    );

    private StandIns() {
    }
}
