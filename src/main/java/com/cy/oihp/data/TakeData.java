/*
 * Plain record of a dose time, a dosage and a unit, all strings.
 */
package com.cy.oihp.data;

public class TakeData {

	/**
	 * take_time :
	 * take_dosage :
	 * unit :
	 */

	public String take_time;
	public String take_dosage;
	public String unit;

}
