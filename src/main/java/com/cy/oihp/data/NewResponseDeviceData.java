/*
 * Serializable device response holding only a case id string.
 */
package com.cy.oihp.data;

import java.io.Serializable;

public class NewResponseDeviceData implements Serializable{
	public String caseid;
	
}
