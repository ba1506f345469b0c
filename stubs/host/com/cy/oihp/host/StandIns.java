/*
 * The stand-ins that the host installs before the app starts, in this order.
 */
package com.cy.oihp.host;

import android.app.Application;

import com.cy.oihp.host.devices.Cms50kOximeter;
import com.cy.oihp.host.devices.Device;
import com.cy.oihp.host.devices.GattPeripheral;

import java.util.Arrays;
import java.util.List;

final class StandIns {

    // Temporary SpO209 until the device stand-ins are merged.
    static Cms50kOximeter spo209;

    static final List<StandIn> ALL = Arrays.asList(
            new Phone(),
            new Device("SpO209-2A41", "C4:7F:51:02:09:41", -58) {
                @Override
                public void install(Application app) {
                    super.install(app);
                    spo209 = new Cms50kOximeter();
                    GattPeripheral.attach(device, spo209);
                }
            }
    );

    private StandIns() {
    }
}
