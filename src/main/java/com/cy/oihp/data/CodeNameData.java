/*
 * Serializable pair of a code string and a name string.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class CodeNameData implements Serializable {
    public String code;
    public String name;
}
