/*
 * Wraps a single option string.
 */
package com.cy.oihp.data;

public class MyHealthOtherBloodpressureData {
	public String option;
}
