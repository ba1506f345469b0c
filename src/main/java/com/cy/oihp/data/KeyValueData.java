/*
 * Serializable pair of a name string and a value string.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class KeyValueData implements Serializable {
    public String name;
    public String value;
}
