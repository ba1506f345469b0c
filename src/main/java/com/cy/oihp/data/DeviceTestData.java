/*
 * Holds a single string in a field named base64.
 */
package com.cy.oihp.data;

public class DeviceTestData {
    public String base64;
}
