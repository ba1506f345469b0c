/*
 * Stand-in installer for the clinic's server: starts ClinicServer in-process on a free loopback
 * port, with fresh seed data for each new Host, and points the app at it with the system property
 * "clinic.server" (read by the app's net.ServerUrls). When -Dclinic.server is given from outside,
 * that server is used instead and nothing is started.
 */
package com.cy.oihp.host.server;

import android.app.Application;

import com.cy.oihp.host.StandIn;

import java.io.IOException;

public class ClinicStandIn implements StandIn {

    private static ClinicServer ours;

    @Override
    public void install(Application app) {
        if (ours != null) {
            ours.stop();
        } else if (System.getProperty("clinic.server") != null) {
            ClinicServer.log("using the server at " + System.getProperty("clinic.server"));
            return;
        }
        try {
            ours = new ClinicServer();
            String base = ours.start(0);
            System.setProperty("clinic.server", base);
            ClinicServer.log("started in-process at " + base);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
