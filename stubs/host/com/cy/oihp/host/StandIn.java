/*
 * One thing outside the app that the host provides while the app runs: the clinic server, a
 * Bluetooth device, the WeChat app. Each says at its top what it stands in for.
 */
package com.cy.oihp.host;

import android.app.Application;
import android.content.Intent;

public interface StandIn {

    /** Called once, before the app starts. */
    void install(Application app);

    /** Called about every 20 ms of the host's time, on the main thread. */
    default void tick(Host host) {
    }

    /** An intent that no activity of the app answers; true when this stand-in took it. */
    default boolean handle(Host host, Intent intent) {
        return false;
    }
}
