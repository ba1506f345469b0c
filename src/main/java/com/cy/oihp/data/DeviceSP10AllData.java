/*
 * Serializable wrapper holding a single DeviceSP10Data in its plum field.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class DeviceSP10AllData implements Serializable {
    public DeviceSP10Data plum;
}
