/*
 * Serializable status entry with an id, a name and a logo URL.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class DeviceState implements Serializable {
    public int id;
    public String name;
    public String logoUrl;
}
