/*
 * The stand-ins that the host installs before the app starts, in this order.
 */
package com.cy.oihp.host;

import java.util.Arrays;
import java.util.List;

final class StandIns {

    static final List<StandIn> ALL = Arrays.asList(
            new Phone(),
            new com.cy.oihp.host.server.ClinicStandIn(),
            new WeChatApp()
    );

    private StandIns() {
    }
}
