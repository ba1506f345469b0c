/*
 * Serializable holder pairing a basic string with a cards flag.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class AccountData implements Serializable {
    public String basic;
    public boolean cards;
}
