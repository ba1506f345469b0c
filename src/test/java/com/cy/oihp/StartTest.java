/*
 * Checks the first-use dialog across launches: declining closes the app, the next launch asks
 * again, accepting opens LoginActivity, and a later launch skips the dialog.
 */
package com.cy.oihp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cy.oihp.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: opening the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstUseAsksForAgreementUntilAgreed() {
        Host host = new Host().launch().pump(300);
        assertTrue(host.shows("同意"));
        host.click("tv_dialog_no");
        assertEquals(null, host.top());

        // Because declining did not stick, the restart asks again; once accepted, the following
        // restart goes straight to LoginActivity.
        host.restart().pump(300).click("tv_dialog_ok");
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());

        host.restart().pump(300);
        assertEquals("LoginActivity", host.top().getClass().getSimpleName());
    }
}
