/*
 * Serializable type entry of an integer id and a name.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class DeviceType implements Serializable{

    public int id;
    public String name;
}
