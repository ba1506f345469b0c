/*
 * Holds usecount, unit, usemedcinetime and medcinetimes, all as strings.
 */
package com.cy.oihp.data;

public class MyMedcineAddData {
	public String usecount;
	public String unit;
	public String usemedcinetime;
    public String medcinetimes;
}
